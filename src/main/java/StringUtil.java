public final class StringUtil
{
  
  /**
   * Replaces %0s, %1s and so on with the args, then turns every leftover "%s" into "s". A null arg
   * becomes empty.
   */
  public static String formatArgs(String paramString, String[] paramArrayOfString) {
    for(int i = 0; i < paramArrayOfString.length; i++)
      paramString = replaceAll(paramString, new StringBuffer().append("%").append(i).append("s").toString(), paramArrayOfString[i]);
    return replaceAll(paramString, "%s", "s");
  }
  
  public static String replaceAll(String paramString1, String paramString2, String paramString3) {
    if(paramString3 == null)
      paramString3 = "";
    int i = 0;
    // The search goes on after the inserted text, so a replacement that contains the search text
    // is left as it is.
    while((i = paramString1.indexOf(paramString2, i)) != -1) {
      paramString1 = new StringBuffer().append(paramString1.substring(0, i)).append(paramString3).append(paramString1.substring(i + paramString2.length())).toString();
      i += paramString3.length();
    }
    return paramString1;
  }
  
  /**
   * Accepts "true" in any case, or "1". Null is false.
   */
  public static boolean parseBoolean(String paramString) {
    return (paramString != null) && (("true".equals(paramString.toLowerCase())) || ("1".equals(paramString)));
  }
}

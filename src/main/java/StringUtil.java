public final class StringUtil
{
  
  /**
   * Replaces %0s, %1s and so on with the args, then turns every leftover "%s" into "s". A null arg
   * becomes empty.
   */
  public static String formatArgs(String format, String[] args) {
    for(int i = 0; i < args.length; i++)
      format = replaceAll(format, new StringBuffer().append("%").append(i).append("s").toString(), args[i]);
    return replaceAll(format, "%s", "s");
  }
  
  public static String replaceAll(String text, String search, String replacement) {
    if(replacement == null)
      replacement = "";
    int pos = 0;
    // The search goes on after the inserted text, so a replacement that contains the search text
    // is left as it is.
    while((pos = text.indexOf(search, pos)) != -1) {
      text = new StringBuffer().append(text.substring(0, pos)).append(replacement).append(text.substring(pos + search.length())).toString();
      pos += replacement.length();
    }
    return text;
  }
  
  /**
   * Accepts "true" in any case, or "1". Null is false.
   */
  public static boolean parseBoolean(String value) {
    return (value != null) && (("true".equals(value.toLowerCase())) || ("1".equals(value)));
  }
}

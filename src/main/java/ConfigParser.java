/*
 * Parses comma- and backslash-separated configuration strings into int arrays, maps single-letter
 * codes to numbers, and loads per-level score thresholds from a properties resource. charToCode
 * maps Y, G, B, V, R and D to 0 through 5. For any other character it prints a message and returns
 * -1, and the parsers then skip that character.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class ConfigParser
{
	public static int[][] customerProfiles;
	public static int[][] tableSeatCodes;
	public static int tablesPerRow;

	/**
	 * A token is added only when a comma or backslash ends it, so "3,5\\" gives {3, 5} and any
	 * text after the last separator is dropped. An empty token makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static int[] parseIntList(String str)
	{
		StringBuffer buffer = new StringBuffer();
		Vector vector = new Vector();
		
		for (int i = 0; i < str.length(); i++)
		{
			if (str.charAt(i) != ',' && str.charAt(i) != '\\')
				buffer.append(str.charAt(i));
			else
			{
				vector.addElement(buffer.toString());
				buffer.delete(0, buffer.length());
			}
		}
		
		int[] values = new int[vector.size()];
		
		for (int i = 0; i < vector.size(); i++)
			values[i] = Integer.parseInt((String) vector.elementAt(i));
			
		return values;
	}

	private static int charToCode(int ch)
	{
		int code = -1;
		
		switch (ch)
		{
			case 'B':
				code = 2;
				break;
			case 'D':
				code = 5;
				break;
			case 'G':
				code = 1;
				break;
			case 'R':
				code = 4;
				break;
			case 'V':
				code = 3;
				break;
			case 'Y':
				code = 0;
				break;
			default:
				System.out.println("Wrong parameter specified.");
		}
		
		return code;
	}

	/**
	 * Reads letters up to the first backslash, which must be present. An 'x' adds -1 and ends the
	 * sequence, so "GBx\\" gives {1, 2, -1}. The result is trimmed to the number of codes read.
	 */
	public static int[] parseCodeSequence(String str)
	{
		new Vector();
		int[] codes = new int[6];
		int count = 0;
		
		for (int pos = 0; str.charAt(pos) != '\\'; pos++)
		{
			if (str.charAt(pos) == 'x')
			{
				codes[count] = -1;
				count++;
				break;
			}
			
			int code;
			
			if ((code = charToCode(str.charAt(pos))) != -1)
			{
				codes[count] = code;
				count++;
			}
		}
		
		int[] result = new int[count];
		System.arraycopy(codes, 0, result, 0, count);
		return result;
	}

	/**
	 * Each comma or backslash closes a group, and the group's codes are reordered by how many
	 * there are. For example, "GB," collects {1, 2} and stores {2, 1}, and four codes {0, 1, 2, 3}
	 * are stored as {2, 1, 3, 0}. Five or six codes keep that four-code layout and append the
	 * extras in order.
	 */
	public static int[][] parseCodeTable(String str)
	{
		Vector vector = new Vector();
		int[] codes = new int[6];
		int count = 0;
		
		for (int pos = 0; pos < str.length(); pos++)
		{
			if (str.charAt(pos) != ',' && str.charAt(pos) != '\\')
			{
				int code;
				
				if ((code = charToCode(str.charAt(pos))) != -1)
				{
					codes[count] = code;
					count++;
				}
			}
			else
			{
				// reorder the collected codes depending on how many there are
				int[] ordered = new int[count];
				
				switch (count)
				{
					case 1:
						ordered[0] = codes[0];
						break;
					case 2:
						ordered[0] = codes[1];
						ordered[1] = codes[0];
						break;
					case 3:
						ordered[0] = codes[1];
						ordered[1] = codes[0];
						ordered[2] = codes[2];
						break;
					case 4:
						ordered[0] = codes[2];
						ordered[1] = codes[1];
						ordered[2] = codes[3];
						ordered[3] = codes[0];
						break;
					case 5:
						ordered[0] = codes[2];
						ordered[1] = codes[1];
						ordered[2] = codes[3];
						ordered[3] = codes[0];
						ordered[4] = codes[4];
						break;
					case 6:
						ordered[0] = codes[2];
						ordered[1] = codes[1];
						ordered[2] = codes[3];
						ordered[3] = codes[0];
						ordered[4] = codes[4];
						ordered[5] = codes[5];
						break;
				}
				
				vector.addElement(ordered);
				count = 0;
			}
		}
		
		int[][] result = new int[vector.size()][];
		
		for (int pos = 0; pos < vector.size(); pos++)
			result[pos] = (int[]) vector.elementAt(pos);
			
		return result;
	}

	/**
	 * Keys are numbered from 1, so index 0 reads goalScore1 and expertScore1. A missing key passes
	 * null to Integer.parseInt, which throws.
	 */
	public static void loadScores()
	{
		Hashtable hashtable;
		IoUtil.loadProperties(hashtable = new Hashtable(), "/scores.txt");
		
		for (int i = 0; i < 25; i++)
		{
			hashtable.get("loclevel");
			Effects.setLevelScores(i, Integer.parseInt((String) hashtable.get(new StringBuffer().append("goalScore").append(i + 1).toString())), Integer.parseInt((String) hashtable.get(new StringBuffer().append("expertScore").append(i + 1).toString())));
		}
	}
}

/*
 * Serves a menu component through numbered requests. Code 0 builds the state array and configures
 * Assets, code 2 paints it, and code 3 stores the selected item back into the config array held in
 * that state.
 */
import javax.microedition.lcdui.Graphics;

public final class StateDispatcher
{
	private static int[] extraSlots = new int[]{4, 0};

	public static Object[] dispatch(int context, int code, Object[] args, Object[] results)
	{
		switch (code)
		{
			case 0:
			{
				// With extraSlots[0] of 4 the state array has six slots: two copied arguments,
				// names, titles, and args[2] at index 5.
				int size = 2 + StateDispatcher.extraSlots[0];
				Object[] copy = new Object[size];
				System.arraycopy(args, 0, copy, 0, 2);
				Object[] state = copy;
				copy[5] = args[2];
				int[] config;
				int labelMode;
				String[] names;
				String[] titles;
				
				// When config[2] is below 0, names and titles come from Game.resolveMenuText and
				// the value picks the display mode. Otherwise both stay null and mode 1 is used.
				if ((labelMode = (config = (int[]) state[1])[2]) < 0)
				{
					names = (String[]) Game.resolveMenuText(0, 0, state);
					titles = (String[]) Game.resolveMenuText(0, 1, state);
				}
				else
				{
					names = null;
					titles = null;
				}
				
				state[3] = names;
				state[4] = titles;
				
				switch (labelMode)
				{
					case -14:
						Assets.setMode(7);
						break;
					case -12:
						break;
					case -10:
						Assets.setMode(4);
						break;
					case -9:
						Assets.setMode(3);
						break;
					case -6:
						Assets.setMode(2);
						break;
					default:
						Assets.setMode(1);
				}
				
				Assets.setItems(names, config[1]);
				
				if (titles != null)
					Assets.setTitles(titles[0], titles[1]);
					
				int index;
				
				// find the entry matching the configured selection
				for (index = 0; index < Assets.itemIndices.length && config[3] != Assets.itemIndices[index]; index++) {}
				
				Assets.setSelected(index);
				results = state;
				return results;
			}
			case 2:
				Assets.paint((Graphics) args[0]);
				break;
			case 3:
				((int[]) results[1])[3] = Assets.itemIndices[Assets.selected];
		}
		
		return results;
	}
}

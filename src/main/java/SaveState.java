/*
 * Holds a best score and a completion flag for each of 40 levels, plus a total, and reads or
 * writes them through data streams. load and save use the same order, total first and then one
 * score and flag pair per level, so a stream written by save reads back with load.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveState {

	private static int[] scores = new int[40];
	private static int[] flags = new int[40];
	private static int total = 0;
	
	public static void load(DataInputStream d) throws IOException {
		total = d.readInt();
		for(int i = 0; i < 40; i++){
			scores[i] = d.readInt();
			flags[i] = d.readInt();
		}
	}
	
	public static void save(DataOutputStream d) throws IOException {
		d.writeInt(total);
		for(int i = 0; i < 40; i++){
			d.writeInt(scores[i]);
			d.writeInt(flags[i]);
		}
	}
	
	public static void clear(){
		for(int i = 0; i < 40; i++){
			scores[i] = 0;
			flags[i] = 0;
		}
		// mark first level as available
		flags[0] = 1;
	}
	
	public static void recordBest(int score, int level){
		if(score > scores[level]) scores[level] = score;
	}
	
	public static void markDone(int level){
		flags[level] = 1;
	}	
	
	public static int getBest(int level){
		return scores[level];
	}
	
	public static int isDone(int level){
		return flags[level];
	}
}

/*
 * Tracks the animation state of one seated actor that belongs to a Party: its current and previous
 * state, an action timer, and up to three sprite sequences positioned from the owner's table seat.
 * Callers request actions through setAction, which either starts a timed busy action or stores a
 * pending one. reset later clears the busy flag and replays the pending action. scheduleAnims
 * picks sequences from Party's state tables by actor kind. draw paints only the effect sequence,
 * at the position last computed by updateDrawPos. Kind 20 gets no sequence setup, scheduling or
 * drawing.
 */
import javax.microedition.lcdui.Graphics;

public final class ActorState
{
	/**
	 * Action 15 can set this to null, and scheduleAnims and the busy actions check for null before
	 * using it.
	 */
	SpriteSequence mainAnim;
	SpriteSequence secondAnim;
	private SpriteSequence effectAnim;
	public int state;
	public int lastState;
	public int timer;
	public int duration;
	/**
	 * Cached by updateDrawPos and read by draw, so it keeps the old seat's position until
	 * updateDrawPos is called again.
	 */
	int drawX;
	int drawY;
	/**
	 * Set only by a non-immediate setAction call; -1 means none, and reset replays whatever is
	 * stored here.
	 */
	public int pendingAction;
	int moveTime;
	int rowCode;
	int kind;
	public boolean busy;
	public boolean finished;
	public boolean ready;
	boolean looping;
	public boolean exitRequested;
	final Party owner;

	public ActorState(Party owner, int state, int kind, int rowCode)
	{
		this.owner = owner;
		setup(state, kind, rowCode);
	}

	public ActorState(Party owner, int state, int kind)
	{
		this.owner = owner;
		setup(state, kind, 0);
	}

	private void setup(int initState, int kind, int rowCode)
	{
		if (mainAnim == null)
			mainAnim = new SpriteSequence();
			
		if (secondAnim == null)
			secondAnim = new SpriteSequence();
			
		if (effectAnim == null)
			effectAnim = new SpriteSequence();
			
		if (GameState.mode == 1)
		{
			// pick a random row among the ones configured for this world
			int count = 0;
			
			// Counts configured rows in columns 3 to 7 of the world's entry (worldIndex is
			// 1-based), where -1 marks an unused slot. For example, entries 4, 7, -1, -1, -1 give
			// a count of 2, and the row is then read from column 3 plus MathUtil.randomRange(0,
			// count).
			for (int i = 0; i < 5; i++)
			{
				if (LevelTables.levelConfigTable[GameState.worldIndex - 1][i + 3] != -1)
					count++;
			}
			
			this.rowCode = LevelTables.levelConfigTable[GameState.worldIndex - 1][3 + MathUtil.randomRange(0, count)];
		}
		else
		{
			this.rowCode = rowCode;
		}
		
		state = initState;
		lastState = state;
		pendingAction = -1;
		moveTime = 0;
		duration = 0;
		busy = false;
		finished = false;
		ready = true;
		looping = false;
		exitRequested = false;
		this.kind = kind;
		
		// Kind 20 skips all group setup, as it also does in scheduleAnims and draw.
		if (this.kind != 20)
		{
			mainAnim.setGroupZone(this.kind, 0);
			secondAnim.setGroupZone(0, this.rowCode);
			effectAnim.setGroupZone(0, this.rowCode);
		}
	}

	public final boolean isChanged()
	{
		if (state != lastState)
			return true;
			
		return false;
	}

	public final void updateDrawPos(int seat)
	{
		drawX = getFrameX(seat);
		drawY = getFrameY(seat);
	}

	public final int getFrameX(int seat)
	{
		return owner.getTable().getPosX(seat);
	}

	public final int getFrameY(int seat)
	{
		// The actor is drawn 3 pixels above the table's seat position.
		return owner.getTable().getPosY(seat) - 3;
	}

	private void scheduleAnims(int action, int offset)
	{
		if (kind != 20 && secondAnim != null && mainAnim != null)
		{
			// Kind 10 first resets both sequences to 0. Only actions 1, 5, 6 and 7 then take the
			// table sequences, and action 19 switches mainAnim to sequence 1. Every other action
			// leaves sequence 0 showing.
			if (kind == 10)
			{
				secondAnim.initSequence(0, true, offset);
				mainAnim.initSequence(0, true, offset);
				
				if (action > 4 && action < 8 && action != 9 && action != 12 || action == 1)
				{
					secondAnim.initSequence(Party.stateTable[owner.kind][action], true, offset);
					mainAnim.initSequence(Party.altStateTable[owner.kind][action], true, offset);
				}
				else if (action == 19)
				{
					secondAnim.initSequence(Party.stateTable[owner.kind][action], true, offset);
					
					if (mainAnim != null)
						mainAnim.initSequence(1, true, offset);
				}
				
				effectAnim.initSequence(17, true, offset);
			}
			else if (kind == 11)
			{
				if (action != 19)
					mainAnim.initSequence(0, true, offset);
				else
					mainAnim.initSequence(1, true, offset);
			}
			else if (kind == 9)
			{
				// Kind 9 depends on whether the table reports a pick: before one, mainAnim plays
				// sequence 12 instead of the alternate table entry. Nothing is scheduled when the
				// owner has no table.
				if (owner.getTable() != null)
				{
					if (!owner.getTable().hasPicked())
					{
						secondAnim.initSequence(Party.stateTable[owner.kind][action], true, offset);
						mainAnim.initSequence(12, true, offset);
					}
					else
					{
						secondAnim.initSequence(Party.stateTable[owner.kind][action], true, offset);
						mainAnim.initSequence(Party.altStateTable[owner.kind][action], true, offset);
					}
				}
			}
			else
			{
				secondAnim.initSequence(Party.stateTable[owner.kind][action], true, offset);
				mainAnim.initSequence(Party.altStateTable[owner.kind][action], true, offset);
				effectAnim.initSequence(17, true, offset);
			}
		}
	}

	public final void setAction(int action, boolean immediate, int duration)
	{
		// An immediate action marks the actor busy, restarts the timer at 0 and sets the duration
		// to the given value, or to 2000 when -1 is passed. A deferred action is only stored in
		// pendingAction.
		if (immediate)
		{
			busy = true;
			
			if (duration != -1)
				this.duration = duration;
			else
				this.duration = 2000;
				
			timer = 0;
		}
		else
		{
			pendingAction = action;
		}
		
		int offset = 0;
		
		// Even states use an animation offset of 2 and odd states use 0; for example, state 4
		// gives 2 and state 3 gives 0.
		if (state % 2 == 0)
			offset = 2;
			
		// An immediate call has already set busy, so it always lands in the second switch, where
		// only actions 19 to 22 do anything. Ordinary actions run only through deferred calls or
		// reset.
		if (!busy)
		{
			switch (action)
			{
				case 1:
				case 2:
					scheduleAnims(action, offset);
					return;
				case 3:
					scheduleAnims(action, offset);
					return;
				case 4:
				case 5:
					scheduleAnims(action, offset);
					return;
				case 6:
					scheduleAnims(action, offset);
					return;
				case 7:
					scheduleAnims(action, offset);
					return;
				case 8:
					scheduleAnims(action, offset);
					return;
				case 9:
					scheduleAnims(action, offset);
					return;
				case 11:
					scheduleAnims(action, offset);
					return;
				case 12:
					scheduleAnims(action, offset);
					return;
				case 14:
					scheduleAnims(action, offset);
					return;
				case 15:
					// Played without looping, unlike every other sequence started here.
					secondAnim.initSequence(Party.stateTable[owner.kind][action], false, offset);
					// Action 15 drops the main animation; later actions leave a null mainAnim alone.
					mainAnim = null;
					return;
				case 17:
					finished = true;
					break;
				default:
					break;
			}
			
			return;
		}
		
		switch (action)
		{
			case 19:
				scheduleAnims(action, offset);
				return;
			case 20:
				secondAnim.initSequence(9, true, offset);
				if (mainAnim != null)
					mainAnim.initSequence(2, true, offset);
				owner.effectSprite.initSequence(2, true, offset);
				
				// While an exit is requested, the action is not passed to Party.wakeNeighbours and
				// the owner is not marked dirty.
				if (!exitRequested)
				{
					Party.wakeNeighbours(owner, 20);
					owner.markAllDirty();
				}
				
				break;
			case 21:
				owner.effectSprite.initSequence(12, true, offset);
				secondAnim.initSequence(14, true, offset);
				if (mainAnim != null)
					mainAnim.initSequence(2, true, offset);
				
				if (!exitRequested)
				{
					Party.wakeNeighbours(owner, 21);
					owner.markAllDirty();
				}
				
				break;
			case 22:
				if (kind == 11 && mainAnim != null)
					mainAnim.initSequence(1, true, offset);
					
				if (!exitRequested)
				{
					owner.effectSprite.initSequence(2, true, offset);
					Party.wakeNeighbours(owner, 22);
					owner.markAllDirty();
				}
				
				break;
			default:
				return;
		}
	}

	public final void reset()
	{
		// Clears busy before replaying pendingAction, so the replay takes the non-busy switch in
		// setAction. The owner's effect sprite is reset unless the pending action is 9, 11 or 12.
		busy = false;
		exitRequested = false;
		
		if (pendingAction != 11 && pendingAction != 12 && pendingAction != 9)
			GameState.resetAndRefresh(owner.effectSprite);
			
		setAction(pendingAction, false, -1);
	}

	public final void draw(Graphics graphics)
	{
		if (kind != 20 && effectAnim != null)
			effectAnim.paint(graphics, drawX, drawY);
	}
}

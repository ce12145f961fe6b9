/*
 * Models one floor object of a restaurant level, either a table (kind 0) or another station kind.
 * It holds the seated party, a level and weight per seat, and seat screen positions. update turns
 * carried items and key hand-offs into party state changes, and render draws the table with its
 * seats, markers and indicators. Each constructor call sets the cell size and reconfigures the
 * sprite sequences shared by every cell. layout must run before any seat position, drawAll or
 * render call, because positions is only allocated there.
 */
import javax.microedition.lcdui.Graphics;

final class Cell {

	public static int[] tableKeyBits = {65536, 32768, 16384, 8192, 4096, 2048};
	private Party occupant;
	private boolean canAct = true;
	private boolean selected;
	private boolean locked;
	private int kind;
	/**
	 * Number of seats, twice the maxSeats given to the constructor, so it is always even; marks
	 * holds six entries.
	 */
	private int slotCount;
	private int index;
	private int markerStep;
	private int leftNeighbor;
	private int rightNeighbor;
	private int pickedIndex;
	/**
	 * One flag per seat; render draws a patience marker for each seat whose flag is 1, and only
	 * while canAct is false.
	 */
	private int[] marks;
	private int[] levels;
	private int[] weights;
	/**
	 * Holds an x,y pair per seat, filled by layout.
	 */
	private int[] positions;
	private int baseY;
	private int topY;
	private int height;
	private static int totalWidth;
	private int x;
	private int y;
	private SpriteSequence marker;
	/**
	 * These sequences are shared by all cells, so every constructor call reconfigures them;
	 * drawSlot sets badge's zone and frame before each paint.
	 */
	private static SpriteSequence bodyLarge = new SpriteSequence();
	private static SpriteSequence bodySmall = new SpriteSequence();
	private static SpriteSequence base = new SpriteSequence();
	private static SpriteSequence badge = new SpriteSequence();
	private static SpriteSequence arrow = new SpriteSequence();
	private static SpriteSequence highlight = new SpriteSequence();
	// drawn over locked cells
	public static SpriteSequence hint = new SpriteSequence();
	private SpriteSequence label = new SpriteSequence();
	
	public Cell(int type, int idx, int x, int y){
		// Passing zero seats gives slotCount 0, so this cell has no seats; x and y are stored
		// without running layout.
		this(type, 0, idx);
		this.x = x;
		this.y = y;
	}
	
	public Cell(int kind, int maxSeats, int index){
		this.kind = kind;
		this.slotCount = maxSeats << 1;
		this.index = index;
		// a cell starts out unlocked with no picked seat
		locked = false;
		pickedIndex = -1;
		marks = new int[6];
		// neighbor indices within a table group, -1 marks no neighbor
		int i = index - 4;
		// i is the position within two groups of three (indices 4 to 9): ends 0 and 3 get only a
		// right neighbor, ends 2 and 5 only a left one, and the rest both. For example, index 5
		// gives i 1, left 0, right 2; neighbors are counted in i, not in index.
		switch(i){
			case 5:
			case 2:
				leftNeighbor = i - 1;
				rightNeighbor = -1;
				break;
			case 0:
			case 3:
				leftNeighbor = -1;
				rightNeighbor = i + 1;
				break;
			default:
				leftNeighbor = i - 1;
				rightNeighbor = i + 1;
		}
		// Level 5 and weight 1 are the defaults; hasLevels reports any seat whose level moved off
		// 5.
		levels = new int[]{5, 5, 5, 5, 5, 5};
		weights = new int[]{1, 1, 1, 1, 1, 1};
		marker = new SpriteSequence();
		// Body and badge frame groups shift with the current level offset, while arrow, highlight,
		// marker and label use fixed groups.
		final int offset = GameState.levelOffset;
		bodyLarge.setGroupZone(offset + 18, 0);
		bodySmall.setGroupZone(offset + 17, 0);
		base.setGroupZone(offset + 16, 0);
		arrow.setGroupZone(92, 0);
		arrow.setSequenceLooping(0, false);
		badge.setGroupZone(offset + 19, 5);
		badge.setSequenceLooping(0, false);
		bodyLarge.setSequenceLooping(0, false);
		bodySmall.setSequenceLooping(0, false);
		base.setSequenceLooping(0, false);
		hint.setGroupZone(1, 0);
		hint.initSequence(3, false, 0);
		highlight.setGroupZone(94, 0);
		highlight.setSequenceLooping(0, false);
		marker.setGroupZone(102, 0);
		marker.setSequenceLooping(0, false);
		label.setGroupZone(96, 0);
		label.setSequenceLooping(0, false);
		// set intrinsic cell height
		height = (GameState.getFrameHeight(bodySmall) * (slotCount - 1))
			+ GameState.getFrameHeight(bodyLarge) + GameState.getFrameHeight(base);
		// set global cell width
		totalWidth = GameState.getFrameWidth(bodySmall) + (GameState.getFrameWidth(badge) + 1<<1);
	}
	
	public final int getLeft(){
		return leftNeighbor;
	}
	
	public final int getRight(){
		return rightNeighbor;
	}
	
	// change level icon graphic for a particular seat
	public final void setLevel(int seat, int level){
		// reset the seat weight when its level changes
		if(levels[seat] != level && RestaurantLevel.colorBonuses)
			weights[seat] = 1;
		// Without colorBonuses neither level nor weight changes, so every seat keeps level 5.
		if(RestaurantLevel.colorBonuses){
			levels[seat] = level;
		}
	}
	
	public final void setLevels(int[] seatLevels){
		// Indexes levels by position in seatLevels, so the array may hold at most six entries.
		for(int i = 0; i < seatLevels.length; i++)
			setLevel(i, seatLevels[i]);
	}
	
	// disallow selection of this cell from a call to the mark method
	public final void clearMarks(){
		// Flags every seat for a marker, which render draws because canAct is now false.
		for(int i = 0; i < slotCount; i++)
			marks[i] = 1;
		canAct = false;
	}
	
	// set the weight of a particular seat
	public final void setWeight(int seat, int weight){
		weights[seat] = weight;
	}
	
	/**
	 * Set by the last constructor call to bodySmall width plus (badge width + 1) << 1, since +
	 * binds tighter than <<; widths 20 and 8 give 20 + 18 = 38.
	 */
	public final static int getTotalWidth(){
		return totalWidth;
	}
	
	/**
	 * Sum of one large piece, slotCount - 1 small pieces and the base, the same stack render
	 * paints; for 4 seats with heights 10, 12 and 8 that is 30 + 12 + 8 = 50.
	 */
	public final int getHeight(){
		return height;
	}
	
	public final void layout(int x, int y){
		this.x = x;
		this.y = y;
		positions = new int[2*slotCount];
		// Even seats sit on the left edge and odd seats on the right, and each pair shares a row:
		// seat 3 has iterations 3 and lands at y + 10 + 2 small-piece heights, level with seat 2.
		for(int i = 0, iterations = 0; i < 2*slotCount; i+=2, iterations++){
			// update the slot from the XY position
			positions[i] = (iterations % 2 != 0) ?
				this.x + GameState.getFrameWidth(bodySmall) - (GameState.getFrameWidth(badge)>>1) - 1 :
				this.x - GameState.getFrameWidth(bodySmall) + (GameState.getFrameWidth(badge)>>1) + 1;
			// update the slot based on interpolated position between top and bottom pieces of table array sprite
			positions[i+1] = (iterations % 2 != 0) ?
				this.y + 10 + ((iterations - 1) * GameState.getFrameHeight(bodySmall)) :
				this.y + 10 + (iterations * GameState.getFrameHeight(bodySmall));
		}
		this.topY = this.y - (GameState.getFrameHeight(bodySmall)>>1) - GameState.getFrameHeight(bodyLarge);
		// topY must be set first, because getAnchorY returns it for kind 0.
		this.baseY = getAnchorY() + ((height - GameState.getFrameHeight(base))>>1);
	}
	
	public final int getX(){
		return x;
	}
	
	public final int getY(){
		return y;
	}
	
	public final int getAnchorY(){
		// Tables (kind 0) anchor at the top of their sprite stack, other kinds at their stored y.
		return (kind == 0) ? topY : y;
	}
	
	public final int getKind(){
		return kind;
	}
	
	public final void setOccupant(Party p){
		occupant = p;
	}
	
	public final void clearOccupant(){
		occupant = null;
	}
		
	public final void reset(){
		occupant = null;
		pickedIndex = -1;
		// Also frees this index in RestaurantLevel, whereas clearOccupant only drops the party
		// reference.
		RestaurantLevel.releaseTable(index);
	}
	
	public final Party getOccupant(){
		return occupant;
	}
	
	public final int getIndex(){
		return index;
	}
	
	public final int getSlotCount(){
		return slotCount;
	}
	
	// lock actions for this cell until it is released by input
	public final void lock(){
		locked = true;
	}
	
	public final boolean isLocked(){
		return locked;
	}

	// check for an upgrade request for this table
	public final boolean hasPicked() {
		return pickedIndex != -1;
	}
	
	// check for seat upgrades on this table
	public final boolean hasLevels(){
		for(int i = 0; i < levels.length; i++){
			if(levels[i] != 5) return true;
		}
		return false;
	}

	/**
	 * selected is cleared first, so any early return leaves the cell unselected. For party type 7
	 * only cells with at most two seats qualify.
	 */
	public final void mark(int partySize, int partyType){
		selected = false;
		switch(partyType){
			case 7:
				{
					// only small tables can be selected for this type
					if(slotCount > 2) return;
				} break;
			default:
		}
		// prevent marking permanently disallowed cells
		if(partySize <= slotCount && occupant == null && canAct) selected = true;
	}
	
	public final void unmark(){
		selected = false;
	}
	
	public final boolean isMarked(){
		return selected;
	}
	
	public final void enable(){
		// Unlike mark, this selects the cell without checking occupant, seat count or party type.
		selected = true;
		canAct = true;
	}
	
	public final void disable(){
		canAct = false;
	}
	
	public final boolean isEnabled(){
		return canAct;
	}
	
	public final int getPosX(int i){
		// Seat i's x and y sit at positions[2i] and positions[2i+1].
		return positions[(i<<1)];
	}
	
	public final int getPosY(int i){
		return positions[(i<<1)+1];
	}
	
	public final int getLevel(int i){
		return levels[i];
	}
	
	public final int getWeight(int i){
		return weights[i];
	}
	
	public final void refreshMarks(){
		// Rebuilds the markers from the party: each member's slot is flagged and written back with
		// setSlot, except the slot findSpecialSlot returns.
		for(int i = 0; i < 6; i++) marks[i] = 0;
		if(occupant != null){
			for(int j = 0; j < occupant.getSeatCount(); j++){
				int s = occupant.getSlotState(j);
				if(s != occupant.findSpecialSlot()){
					marks[s] = 1;
					occupant.setSlot(j, s);
				}
			}
		}
	}
	
	/**
	 * Hands over this table's pending key for the given action. State 1 or 5 moves the party to
	 * state 6 with move effect 2 or 6, and the cell stops accepting actions until canAct is set
	 * again. Called only from update while an occupant is present.
	 */
	private boolean tryAction(int state){
		if(KeyController.handOver(index, state) != -1){
			if(state == 1){
				occupant.checkTimeout();
				occupant.changeState(6);
				Effects.triggerMove(2, x, y);
			} else if(state == 5){
				occupant.checkTimeout();
				occupant.changeState(6);
				Effects.triggerMove(6, x, y);
			}
			Dialog.advance(570360164);
			canAct = false;
			return true;
		} else return false;
	}
	
	// handle input
	public final void update(){
		// Set by any branch that consumed input; if it stays false, the key queue is cleared at
		// the end.
		boolean acted = false;
		switch(kind){
			case 4:
				if(RestaurantLevel.isDessertDue() && KeyController.pickUp(10, 6)){
					RestaurantLevel.resetDessert();
					acted = true;
				}
				break;
			case 5:
				if(!KeyController.isCarryingItem(7) && RestaurantLevel.hasLockedTable() && KeyController.pickUp(10, 7))
					acted = true;
				break;
			case 0:
				// handle any slots for occupant directly, and capture any special slots
					if(((occupant == null) ||
						(occupant != null && occupant.getState() >= 14)) &&
						!canAct && KeyController.pickUp(index, 3)){
						// A free table, or one whose party reached state 14 or later, reopens when
						// the key for action 3 is picked up here.
						canAct = true;
						acted = true;
						Effects.triggerMove(3, x, y);
						Dialog.advance(570360167);
					}
					// consume any keyboard input for upgrade, and choose a table
					if(occupant != null && KeyController.isCarryingItem(8)){
						// The upgrade returns at once, so clearQueue and updatePose are skipped
						// for this update.
						int slot = occupant.findSpecialSlot();
						if(slot != -1){
							pickedIndex = slot;
							KeyController.handOver(-1, 8);
							occupant.upgradeSeat();
							occupant.addSatisfaction(2);
							return;
						}
					}
					// handle input for any party using this cell
					if(occupant != null && !locked){
						switch(occupant.getState()){
							// State 4 takes key 0 and moves to 5; states 5 and 9 deliver through
							// tryAction; state 8 needs a free hand to reach 14; state 11 pauses
							// for the camera and moves to 13.
							case 4:
								if(KeyController.pickUp(index, 0))
								{
									occupant.checkTimeout();
									occupant.changeState(5);
									Dialog.advance(570360160);
									Effects.triggerMove(1, x, y);
									acted = true;
								}
								break;
							case 5:
								{
									if(tryAction(1)) acted = true;
								} break;
							case 8:
								{
									if(KeyController.hasFreeHand()){
										occupant.checkTimeout();
										Dialog.advance(570360166);
										occupant.changeState(14);
										Effects.triggerMove(4, x, y);
										acted = true;
									}
								} break;
							case 9:
								{
									if(tryAction(5)){
										occupant.showAlert = false;
										occupant.checkTimeout();
										acted = true;
									}	
								} break;
							case 11:
								if(KeyController.pickUpCamera(index)){
									KeyController.pause();
									occupant.changeState(13);
									acted = true;
								}
								break;
							default:
						}
						// If no state branch acted, a pending key for action 6 sends a party in
						// state 8 or below to state 7.
						if(!acted && occupant.getCurrentState() != 7)
							if(KeyController.handOver(index, 6) != -1)
							if(occupant.getCurrentState() <= 8){
								acted = true;
								occupant.changeState(7);
							}
						if(occupant.kind != 0)
							occupant.resetIdle();
					} else if(locked && KeyController.isCarryingItem(7)){
							locked = false;
							acted = true;
							Effects.triggerMove(7, x, y);
							if(occupant != null){
								if(occupant.waiterCalled)
									occupant.restoreSaved();
							    occupant.showRequest = false;
							}
					}
				break;
			case 1:
				// By short-circuit, advance is tried only while item 0 is carried.
				if(KeyController.isCarryingItem(0) && Dialog.advance(570360175))
					RestaurantLevel.refreshOrders();
				// There are two hand-overs per update, so up to two pending keys start timers.
				int key1 = KeyController.handOver(-1, 0);
				int key2 = KeyController.handOver(-1, 0);
				if(key1 >= 0){
					RestaurantLevel.startTimer(key1);
					acted = true;
					Dialog.advance(570360161);
				}
				if(key2 >= 0){
					RestaurantLevel.startTimer(key2);
					acted = true;
					Dialog.advance(570360161);
				}
				break;
			case 2:
				if(index != -1){
					GameState.usedItems[index] = false;
					if(RestaurantLevel.overdueFlags[index] != -1 && KeyController.pickUp(index, RestaurantLevel.overdueFlags[index])){
						RestaurantLevel.clearOverdue(index);
						acted = true;
						Dialog.advance(570360163);
						Dialog.advance(570360178);
					}
				}
				break;
			case 3:
				int tableA = 0;
				int tableB = 0;
				// hand over every carried item of actions 3 and 6
				while(tableA >= 0 || tableB >= 0){
					tableA = KeyController.handOver(-1, 3);
					tableB = KeyController.handOver(-1, 6);
					// continue re-tests the loop condition, which is false here, so the loop ends
					// once neither action yields a table.
					if(tableA < 0 && tableB < 0) continue;
					acted = true;
					Dialog.advance(570360168);
				}
				// No step id is 0, so getStep returns 0 only while the dialog is inactive; this
				// second pass runs only after the dialog has finished.
				if(Dialog.getStep() == 0){
					tableA = 0;
					tableB = 0;
					while(tableA >= 0 || tableB >= 0){
						Party p;
						if((tableA = KeyController.handOver(-1, 1)) != -1){
							p = RestaurantLevel.getOrderAt(tableA);
							if(p != null && p.getState() == 5)
								RestaurantLevel.startTimer(tableA);
						}
						if((tableB = KeyController.handOver(-1, 5)) != -1){
							p = RestaurantLevel.getOrderAt(tableB);
							if(p != null && p.getState() == 9){
								RestaurantLevel.overdueFlags[tableB] = 5;
							}
						}
						if(tableA >= 0 || tableB >= 0) acted = true;
					}
				}
				break;
			case 6:
				// Only when unserved parties exist and fewer item 8 are carried than the family
				// count returned.
				if(RestaurantLevel.hasUnserved() &&
				KeyController.countBabyChairs(8) <
				RestaurantLevel.countFamiliesWithoutChair(6, true) &&
				KeyController.pickUp(10, 8))
					acted = true;
				break;
			case 7:
				// This kind always counts as acting, so the queue is never cleared here.
				RestaurantLevel.beginDrag();
				acted = true;
				break;
		}
		if(!acted) KeyController.clearQueue();
		KeyController.updatePose();
	}
	
	private void drawIndicator(Graphics g, int state){
		// State 1 switches the label to looping sequence 1, and any other value switches it back
		// to sequence 0; the index number is drawn over the label at the same point.
		if(state == 1){
			if(!label.isLooping())
				label.setSequenceLooping(1, true);
		} else {
			if(label.isLooping()) label.setSequenceLooping(0, false);
		}
		label.paint(g, x, baseY);
		RestaurantLevel.font.drawString(g, ""+index, x, baseY, 3);
	}
	
	private void drawSlot(Graphics g, int idx, boolean rightSide, boolean picked){
		int x = getPosX(idx);
		int y = getPosY(idx);
		if(!picked){
			badge.setZone(levels[idx]);
			if(!rightSide) badge.initSequence(0, false, 0);
			else badge.initSequence(0, false, 2);
			badge.paint(g, x, y);
		} else {
			highlight.setSequence(0);
			highlight.paint(g, x, y);
		}
		// The arrow frame is twice the weight, plus one on odd right-side seats: weight 2 on seat
		// 3 gives frame 5.
		int arrowStep = weights[idx] << 1;
			if(idx % 2 != 0) arrowStep = (weights[idx] << 1) + 1;
			// draw upgrade arrows for this seat
			if(weights[idx] > 1 && GameState.isSelecting() && selected){
				arrow.setZone(levels[idx]);
				arrow.skipTo(arrowStep);
				arrow.paint(g, x, y);
			}
	}
	
	public final void drawAll(Graphics g){
		// seat grows with i, so on each even i it equals i and the pair (i, i+1) is drawn; the
		// picked seat gets the highlight instead of the badge.
		for(int i = 0, seat = 0; i < slotCount; i++){
			if(i % 2 == 0){
				if(seat != pickedIndex)
					drawSlot(g, seat, false, false);
				else
					drawSlot(g, seat, false, true);
				int next = seat+1;
				if(next != pickedIndex)
					drawSlot(g, next, true, false);
				else
					drawSlot(g, next, true, true);
			}
			seat++;
		}
	}
	
	public final void setLabelState(int state){
		// Only a looping label advances; idle labels stay on sequence 0.
		if(label.isLooping())
			label.advance(state);
	}
	
	// subroutine for drawing a table with correct number of seats
	public final void render(Graphics g){
		// Starts one piece above y, so the first small piece lands at y.
		int pieceY = y - GameState.getFrameHeight(bodySmall);
		// draw seats
		drawAll(g);
		if(occupant != null)
			occupant.paintMembers(g);
		// if flagged, draw the hint sprite
		if(hint != null && locked)
			hint.paint(g, x, y+height-8);
		// The body pieces are painted after the seats, party members and hint, so they overlap
		// them.
		bodyLarge.paint(g, x, y - (GameState.getFrameHeight(bodySmall)>>1));
		for(int i = 0; i < slotCount-1; i++){
			pieceY += GameState.getFrameHeight(bodySmall);
			bodySmall.paint(g, x,  pieceY);
		}
		// draw the bottom part of the table
		base.paint(g, x, pieceY + (GameState.getFrameHeight(bodySmall)>>1));
		// when disabled, draw markers for marked seats
		if(!canAct){
			// advance the marker with the party's patience
			if(occupant != null && occupant.getState() == 6){
					// The marker frame scales with patience: 10 steps, patience 30 and limit 60
					// give frame 5.
					markerStep = (marker.getStepCount() * occupant.getPatience())/occupant.getTimeLimit(7);
					marker.skipTo(markerStep);
			}
			for(int i = 0; i < marks.length; i++){
				if(marks[i] == 0) continue;
				int direction = 1;
				if(i % 2 != 0) direction = -1;
				// Even seats place the marker 6 pixels left of x and odd seats 6 pixels right, 10
				// pixels above the seat.
				int markerX = x + (-6 * direction);
				int markerY = getPosY(i);
				markerY -= 10;
				if(pickedIndex != i)
					marker.paint(g, markerX, markerY);
			}
		}
		// draw the occupant's overlays
		if(occupant != null)
			occupant.paintOverlays(g);
		// The plain indicator shows on a selectable cell during selection, or, outside selection,
		// on a disabled cell that is empty or whose party reached state 14.
		if((selected && GameState.isSelecting()) ||
			(occupant != null && occupant.getState() >= 14 && !canAct && !GameState.isSelecting()) ||
			(occupant == null && !canAct && !GameState.isSelecting())){
			drawIndicator(g, -1);
		}
		// labels for the occupant's current state and pending keys
		if((occupant != null && !GameState.isSelecting())){
			if((occupant.getState() == 4 ||
				occupant.getState() == 8 ||
				occupant.getState() == 11)){
				drawIndicator(g, -1);
			}
			// A looping indicator flags a pending key for this table that matches the party's
			// state: action 1 with state 5, or action 5 with state 9.
			if((KeyController.isCarrying(index, 1) && occupant.getState() == 5) ||
				(KeyController.isCarrying(index, 5) && occupant.getState() == 9)){
				drawIndicator(g, 1);
			} else if(KeyController.isCarryingItem(6) && occupant != null){
				drawIndicator(g, -1);
			}
			if(KeyController.isCarryingItem(8) && occupant != null &&
				occupant.kind == 6 && !occupant.isReady()){
				drawIndicator(g, -1);
			}
		}
		// label for a locked cell
		if(!GameState.isSelecting()){
			if(KeyController.isCarryingItem(7) && locked){
				drawIndicator(g, -1);
			}
		}
	}
}

/*
 * Encodes a lane diagram as three bytes: the command id, a lane mask carrying flag bits, and an
 * active-lane mask. serialize maps lanes onto at most six display slots, using
 * ProtocolDescriptor.LaneMap for each slot's bit. Up to six lanes are centred. For wider roads,
 * the span of active lanes and the turn hint decide which part of the road is shown.
 * shouldBeIgnored treats a command with equal count, list and hint as a duplicate.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;
import java.util.List;

class LaneAssistantCommand implements IHudCommand {
	private final byte commandId = ProtocolDescriptor.HudIopCommandIds.LaneAssistant;
	private final int bufferSize = 3;

	protected int arrLaneCount = 0;
	/**
	 * Raw list of Integer lane indices; serialize casts each entry to Integer and calls isEmpty on
	 * it whenever arrLaneCount > 0, so it must be non-null then.
	 */
	protected List arrActiveLanes = null;
	/**
	 * Null means no hint; only an explicit false moves the window toward the right-hand lanes.
	 */
	protected Boolean hintNextTurnIsLeft = null;

	@Override
	public int getExtId() {
		return ProtocolDescriptor.FrameLayout.EXT_ID;
	}

	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	@Override
	public ByteBuffer serialize(IPackageSerializer serializer) {
		// first display slot used for lane index nLaneAssistStartIndex
		int nSlotOffset = 1;
		byte nLanes = 0;
		byte nActiveLanes;

		// With zero or negative lanes, both masks stay 0 and an empty diagram is sent.
		if (arrLaneCount > 0) {

			int nFirstActiveLane = arrLaneCount;
			int nLastActiveLane = -1;
			int nNumActiveLanes = 0;

			// Finds the first and last active index. Any out-of-range index forces first = -1 and
			// last = count, so no span is counted. The span includes gaps, e.g. active {2,5} gives
			// nNumActiveLanes = 4.
			if (!arrActiveLanes.isEmpty()) {
				for (Object index : arrActiveLanes) {
					int nIndex = (Integer) index;
					if ((nIndex < 0) || (nIndex >= arrLaneCount)) {
						nFirstActiveLane = -1;
						nLastActiveLane = arrLaneCount;

						break;
					}
					if (nIndex < nFirstActiveLane) {
						nFirstActiveLane = nIndex;
					}
					if (nIndex > nLastActiveLane) {
						nLastActiveLane = nIndex;
					}
				}
				if ((nFirstActiveLane >= 0) && (nLastActiveLane < arrLaneCount)) {
					nNumActiveLanes = nLastActiveLane - nFirstActiveLane + 1;
				}
			}

			int nLaneAssistStartIndex;
			int nLaneFlags;
			// Centring example: 4 lanes gives offset (6-4)/2 = 1, so slots 1..4 hold lanes 0..3;
			// flags 0 keeps slot 5 usable.
			if (arrLaneCount <= 6) {
				nSlotOffset = (6 - arrLaneCount) / 2;
				nLaneAssistStartIndex = 0;
				nLaneFlags = 0;
			} else if (nNumActiveLanes <= 0) {
				nLaneAssistStartIndex = 0;
				nLaneFlags = 1;
				nSlotOffset = 0;
			} else if (nLastActiveLane >= 5 && nFirstActiveLane < arrLaneCount - 5) {
				if (nNumActiveLanes <= 6) {
					// Centres the span in the window, e.g. 10 lanes with active 4..6 gives start
					// 4-(6-3)/2 = 3. With offset 1 and slot 5 skipped, slots 1..4 show lanes 3..6.
					nLaneAssistStartIndex = nFirstActiveLane - (6 - nNumActiveLanes) / 2;
					nLaneFlags = 0x81;
				} else if (nFirstActiveLane < 6 || nLastActiveLane > arrLaneCount - 5) {
					boolean bShowLeftPart = nFirstActiveLane < 6
							&& !(hintNextTurnIsLeft != null && !hintNextTurnIsLeft
									&& nLastActiveLane >= arrLaneCount - 5);
					if (bShowLeftPart) {
						nLaneAssistStartIndex = 0;
						nLaneFlags = 1;
						nSlotOffset = 0;
					} else {
						// With bit 0 clear and offset still 1, slots 1..5 show the last five
						// lanes, e.g. lanes 5..9 of 10.
						nLaneAssistStartIndex = arrLaneCount - 5;
						nLaneFlags = 0x80;
					}
				} else {
					// A false hint starts the window four lanes before the last active lane;
					// otherwise it starts at the first active lane.
					nLaneAssistStartIndex = (hintNextTurnIsLeft != null && !hintNextTurnIsLeft)
							? nLastActiveLane - 4
							: nFirstActiveLane;
					nLaneFlags = 0x81;
				}
			} else {
				// Here the span lies within one end. With 8 lanes and active {3,4}, both ends
				// qualify, and a false hint picks the right side.
				boolean bShowLeftPart = nLastActiveLane < 5
						&& !(hintNextTurnIsLeft != null && !hintNextTurnIsLeft
								&& nFirstActiveLane >= arrLaneCount - 5);
				if (bShowLeftPart) {
					nLaneAssistStartIndex = 0;
					nLaneFlags = 1;
					nSlotOffset = 0;
				} else {
					nLaneAssistStartIndex = arrLaneCount - 5;
					nLaneFlags = 0x80;
				}
			}

			// nLanes starts as the flag byte and gains a LaneMap bit per slot that maps to an
			// existing lane. Active bits are set only when a valid span exists, so one
			// out-of-range index clears every active mark.
			nActiveLanes = 0;
			nLanes = (byte) nLaneFlags;
			for (int i = nSlotOffset; i < 6; i++) {
				if (i != 5 || (nLanes & 0x01) == 0) {
					int index = nLaneAssistStartIndex + i - nSlotOffset;
							
					if (index < arrLaneCount) {
						nLanes |= (Byte) ProtocolDescriptor.LaneMap.get(i);
					}
					if (nNumActiveLanes > 0 && arrActiveLanes.contains(index)) {
						nActiveLanes |= (Byte) ProtocolDescriptor.LaneMap.get(i);
					}
				}
			}
		}
		 else {
			 nActiveLanes = 0;
		}
		
		// Three appends, matching bufferSize 3.
		serializer.startCommand(this);
		serializer.append(commandId);
		serializer.append(nLanes);
		serializer.append(nActiveLanes);
		
		
		return serializer.finishCommand();	
	}

	@Override
	public boolean shouldBeIgnored(IHudCommand command) {
		boolean result = false;
		
		if (command.getUniqueId() == getUniqueId()) {
			// Casts on unique id alone, so another class sharing this id would throw
			// ClassCastException.
			LaneAssistantCommand comparisionObject = (LaneAssistantCommand) command;

			result = (arrLaneCount == comparisionObject.arrLaneCount);

			if (result) {
				// List equality is ordered, so [1,2] does not match [2,1]; a null list matches
				// only null.
				result = (arrActiveLanes == null || comparisionObject.arrActiveLanes == null) ? 
						(arrActiveLanes == comparisionObject.arrActiveLanes) :
						arrActiveLanes.equals(comparisionObject.arrActiveLanes);
			}

			if (result) {
				result = (hintNextTurnIsLeft == null || comparisionObject.hintNextTurnIsLeft == null) ? 
						(hintNextTurnIsLeft == comparisionObject.hintNextTurnIsLeft) :
						(hintNextTurnIsLeft.booleanValue() == comparisionObject.hintNextTurnIsLeft.booleanValue());
			}
		}
		return result;
	}

	@Override
	public int getUniqueId() {
		return HudConstants.CommandUniqueIds.LaneAssistant;
	}
	
	/**
	 * For 3 lanes with active {1}, returns "Lane Assistant: 3[|  |**|  |]; Active lanes: [1];".
	 */
	public String toString() {
		String sDiagram = "";
		
		for (int i = 0; i < arrLaneCount; i++) {
			if ((arrActiveLanes!=null) && arrActiveLanes.contains(i)) {
				sDiagram += "|**";
			} else {
				sDiagram += "|  ";
			}
			
		}
		
		sDiagram += "|";
		
		
		String active = "";
		if (arrActiveLanes != null) {

			for (int a : (List<Integer>)arrActiveLanes) {
				active += (active.length() == 0 ? "" : ", ") + a;
			}
		}

		return "Lane Assistant: "+arrLaneCount+"["+sDiagram+"];"+
				" Active lanes: [" + active + "];" +
				(hintNextTurnIsLeft == null ? "" : (" hintNextTurnIsLeft: " + hintNextTurnIsLeft.toString()));
	}
}

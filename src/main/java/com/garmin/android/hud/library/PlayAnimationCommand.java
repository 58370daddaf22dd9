/*
 * Encodes a request for the HUD to play one of a fixed set of animations. serialize writes an
 * 8-byte payload through the serializer: first a little-endian loop id chosen by the animation,
 * then the animation's little-endian payload value from animationCommandMap. getExtId exceeds
 * 0xFF, so PackageSerializer.finishCommand wraps the payload in the extended header.
 * shouldBeIgnored lets a repeat of the same animation be dropped only when forceSend is false.
 */
package com.garmin.android.hud.library;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

class PlayAnimationCommand implements IHudCommand {

    /**
     * Every HudAnimations value has an entry here. serialize unboxes the lookup, so a value added
     * to the enum without an entry throws NullPointerException.
     */
    private final static Map animationCommandMap = new HashMap(); // <HudAnimations,
                                                                  // Integer>

    static {
        animationCommandMap.put(PlayAnimationCommand.HudAnimations.STOP_PLAYING,
                ProtocolDescriptor.TypicalGarminIop.ANIMATION_STOP_PLAYING_PAYLOAD);
        animationCommandMap.put(PlayAnimationCommand.HudAnimations.BLINKING,
                ProtocolDescriptor.TypicalGarminIop.ANIMATION_BLINKING_PAYLOAD);
        animationCommandMap.put(PlayAnimationCommand.HudAnimations.CYCLING,
                ProtocolDescriptor.TypicalGarminIop.ANIMATION_CYCLING_PAYLOAD);
        animationCommandMap
                .put(PlayAnimationCommand.HudAnimations.CYCLING_ONLY,
                        ProtocolDescriptor.TypicalGarminIop.ANIMATION_CYCLING_ONLY_PAYLOAD);
        animationCommandMap.put(PlayAnimationCommand.HudAnimations.DEMO,
                ProtocolDescriptor.TypicalGarminIop.ANIMATION_DEMO_PAYLOAD);
        // CONNECTION shares CYCLING_ONLY's payload and differs from it only in the loop id that
        // serialize chooses.
        animationCommandMap
                .put(PlayAnimationCommand.HudAnimations.CONNECTION,
                        ProtocolDescriptor.TypicalGarminIop.ANIMATION_CYCLING_ONLY_PAYLOAD);
        // CONNECTED uses the literal 3 rather than a named TypicalGarminIop constant.
        animationCommandMap
                .put(PlayAnimationCommand.HudAnimations.CONNECTED, 3);
        animationCommandMap
                .put(PlayAnimationCommand.HudAnimations.DE_ME_TEST,
                        ProtocolDescriptor.TypicalGarminIop.ANIMATION_DE_ME_TEST_PAYLOAD);
        animationCommandMap
                .put(PlayAnimationCommand.HudAnimations.BOOTING,
                        ProtocolDescriptor.TypicalGarminIop.ANIMATION_BOOTING_PAYLOAD);

    }

    protected PlayAnimationCommand.HudAnimations animationCommand = PlayAnimationCommand.HudAnimations.STOP_PLAYING;
    /**
     * True by default, which makes shouldBeIgnored return false so that the command is always
     * sent.
     */
    protected boolean forceSend = true;

    public PlayAnimationCommand() {
    }

    public PlayAnimationCommand(PlayAnimationCommand.HudAnimations animation) {
        animationCommand = animation;
    }

    /**
     * \Member IHudCommand::getBufferSize()
     */
    public int getBufferSize() {
        // Two 4-byte ints: the loop id in bytes 0 to 3 and the animation payload in bytes 4 to 7.
        return 8;
    }

    /**
     * \Member IHudCommand::getUniqueId()
     */
    public int getUniqueId() {
        return HudConstants.CommandUniqueIds.HudSpecialControlAnimation;
    }

    /**
     * \Member IHudCommand::getExtId()
     */
    public int getExtId() {
        return ProtocolDescriptor.TypicalGarminIop.EXT_ID;
    }

    /**
     * \Member IHudCommand::serialize(IPackageSerializer)
     */
    public ByteBuffer serialize(IPackageSerializer serializer) {
        serializer.startCommand(this);

        int commandLoopId;

        if (animationCommand == PlayAnimationCommand.HudAnimations.CONNECTION) {
            commandLoopId = ProtocolDescriptor.TypicalGarminIop.PLAY_CONNECTION_ANIMATION_LOOP_DATA;
        } else if (animationCommand == PlayAnimationCommand.HudAnimations.CONNECTED) {
            commandLoopId = ProtocolDescriptor.TypicalGarminIop.PLAY_CONNECTED_ANIMATION_LOOP_DATA;
        } else {
            /* all other animations use the same loop */
            commandLoopId = ProtocolDescriptor.TypicalGarminIop.PLAY_ANIMATION_LOOP_DATA;
        }

        // pay attention to the different order!
        ByteBuffer val = ByteBuffer.allocate(4);
        // Written big-endian, read back little-endian and written again, so swap holds the int
        // least significant byte first; for example, loop id 3 becomes 03 00 00 00. setBytes reads
        // swap by absolute index up to its limit, so swap needs no rewind.
        val.putInt(commandLoopId);
        val.rewind();
        ByteBuffer swap = ByteBuffer.allocate(4);
        swap.putInt(val.order(ByteOrder.LITTLE_ENDIAN).getInt());
        serializer.setBytes(0, swap);

        // The payload value gets the same swap and goes at offset 4; for example, BOOTING's 7
        // becomes 07 00 00 00.
        val = ByteBuffer.allocate(4);
        val.putInt(((Integer) animationCommandMap.get(animationCommand))
                .intValue());
        val.rewind();
        swap = ByteBuffer.allocate(4);
        swap.putInt(val.order(ByteOrder.LITTLE_ENDIAN).getInt());
        serializer.setBytes(4, swap);

        return serializer.finishCommand();
    }

    /**
     * \Member IHudCommand::shouldBeIgnored(IHudCommand)
     */
    public boolean shouldBeIgnored(IHudCommand lastCommand) {
        // Because of the && chain, lastCommand is cast only after its unique id has matched this
        // one.
        return !forceSend
                && lastCommand.getUniqueId() == getUniqueId()
                && animationCommand == ((PlayAnimationCommand) lastCommand).animationCommand;
    }

    public String toString() {
        return "[PlayAnimationCommand] : Animation[" + animationCommand.toString()
                + "]; Force[" + forceSend + "]";
    }

    /**
     * serialize turns these values into bytes through animationCommandMap and the loop-id choice,
     * not through their ordinals, so reordering them doesn't change what is sent.
     */
    public enum HudAnimations {
       STOP_PLAYING, BLINKING, CYCLING, CYCLING_ONLY, DEMO, CONNECTION,
       CONNECTED, DE_ME_TEST, BOOTING
    }
}

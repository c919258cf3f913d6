/*
 * Starts as an empty native group and collects other states through append, passing only their
 * handles. Canvas.combinedQuadState and initCutouts return such a group as one step.
 */
package us.quasatro.canvas;

/**
 * Several states as one undo step: undo swaps them back last first, redo first first.
 */
public class CombinedState extends StateBase {

    public CombinedState() {
        coreHandle = init();
    }

    private native void append(long handle, long stateHandle);
    private native long init();

    /*
        Public
     */

    public void append(StateBase state) {
        append(coreHandle, state.getHandle());
    }

}

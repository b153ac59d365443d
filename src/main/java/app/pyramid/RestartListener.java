/*
 * Runs as the first callback of the restart chain: sets animating and redraws the first pile. It
 * then runs RestartDone, after a transfer of that pile onto itself when sound is on, or directly
 * with a null sequence.
 */
package app.pyramid;

import app.anim.AnimationSequence;

class RestartListener implements AnimationSequence.Callback
{
	final PyramidGameView view;
	final BoardLayout layout;

	RestartListener(PyramidGameView view, BoardLayout layout)
	{ 
		this.view = view;
		this.layout = layout;
	}
	
	@Override
	public void onComplete(AnimationSequence sq) 
	{
		view.gameState.setAnimating(true); 
		view.board.invalidatePile(layout.firstIndex);
		AnimationSequence.Callback callback = new RestartDone(this);
		if (view.options.soundOn) {	
			view.board.animateTransfer(layout.firstIndex, layout.firstIndex, true, callback);			
		} else {
			callback.onComplete(null);
		}
	} 

	@Override 
	public void onAbort(AnimationSequence sq) {} 

}

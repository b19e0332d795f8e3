/*
 * Checks MessageContentItemAnimator's endAnimation and endAnimations on moves at two stages, still
 * queued and handed to the delayed start, by counting the holders reported finished and reading
 * their translation.
 */
package aa.com.summit.beam.viewhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The conversation list's animator: a holder whose animation is ended must be put at its end
 * values and handed back to the list once, whether its animator had started or not.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageContentItemAnimatorTest {

	private final ArrayList<RecyclerView.ViewHolder> finished = new ArrayList<RecyclerView.ViewHolder>();
	private MessageContentItemAnimator animator;

	@Before
	public void setUp() {
		// Records each holder the animator reports finished, so a second report of one holder
		// would show as an extra entry.
		animator = new MessageContentItemAnimator() {
			@Override
			public void onAnimationFinished(RecyclerView.ViewHolder item) {
				finished.add(item);
			}
		};
	}

	private static RecyclerView.ViewHolder holder() {
		return new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) {
		};
	}

	private static void waitASecond() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void aMoveEndedBeforeItStartsIsReportedOnceAndNeverRuns() {
		RecyclerView.ViewHolder holder = holder();
		// still pending
		animator.animateMove(holder, 0, 0, 0, 100);
		animator.endAnimation(holder);
		assertEquals(1, finished.size());
		// Zero translation is the end value the ended move must leave on the view.
		assertEquals(0f, holder.itemView.getTranslationY(), 0f);

		// handed to the delayed start, which has not run yet
		animator.animateMove(holder, 0, 0, 0, 100);
		animator.runPendingAnimations();
		animator.endAnimation(holder);
		assertEquals(2, finished.size());
		assertEquals(0f, holder.itemView.getTranslationY(), 0f);
		// Moves the main looper's clock on by a second, enough for the delayed start to run had it
		// not been dropped; the count staying at 2 shows nothing more is reported.
		waitASecond();
		assertEquals(2, finished.size());
		assertFalse(animator.isRunning());
	}

	@Test
	public void endingAllAnimationsReportsTheMovesNotYetStarted() {
		RecyclerView.ViewHolder waiting = holder();
		RecyclerView.ViewHolder pending = holder();
		// waiting reaches the delayed start through runPendingAnimations while pending is only
		// queued, so endAnimations must report both.
		animator.animateMove(waiting, 0, 0, 0, 100);
		animator.runPendingAnimations();
		animator.animateMove(pending, 0, 0, 0, 50);
		animator.endAnimations();
		assertEquals(2, finished.size());
		assertEquals(0f, pending.itemView.getTranslationY(), 0f);
		waitASecond();
		assertEquals(2, finished.size());
	}
}

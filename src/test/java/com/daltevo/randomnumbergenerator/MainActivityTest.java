/*
 * Drives the app's launcher screen under Robolectric by filling the three fields and clicking the
 * generate button, then checks the result text, the error dialog, the button's label and the
 * progress bar. Results arrive through the main looper, so await pumps that looper while it polls
 * a condition. Long generations check that a second press or stopping the activity ends the
 * coroutine Job, which is read from the activity's private field named job.
 */
package com.daltevo.randomnumbergenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import kotlinx.coroutines.experimental.Job;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so that tests can drive lifecycle steps such as pause and stop on the activity.
     */
    private ActivityController<? extends Activity> screen;
    private Activity activity;

    /** Starts the manifest's launcher activity, as tapping the app's icon does. */
    @Before
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.daltevo.randomnumbergenerator");
        // The class name comes from the manifest's launcher entry, so the test never names the
        // activity class.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, and makes it visible.
        screen = Robolectric.buildActivity(launcher, intent).setup();
        activity = screen.get();
    }

    @Test
    public void startShowsTheForm() {
        assertTrue(view(R.id.et_min_value).isShown());
        assertTrue(view(R.id.et_max_value).isShown());
        assertTrue(view(R.id.et_sample_random).isShown());
        assertEquals(activity.getString(R.string.bt_random), text(R.id.bt_generate_random));
        // Any state other than VISIBLE passes, so both INVISIBLE and GONE are accepted.
        assertNotEquals(View.VISIBLE, view(R.id.progress_bar).getVisibility());
    }

    @Test
    public void generateShowsDistinctSortedNumbersOfTheRange() throws Exception {
        press("1", "3", "3");
        assertEquals("1, 2, 3", result());
        // An end of Integer.MAX_VALUE is accepted. The draw is random, so only the count of
        // numbers is checked.
        press("0", "2147483647", "4");
        assertEquals(4, result().split(", ").length);
        press("10", "99", "5");
        String[] numbers = result().split(", ");
        assertEquals(5, numbers.length);
        for (int i = 0; i < numbers.length; i++) {
            int number = Integer.parseInt(numbers[i]);
            assertTrue(number >= 10 && number <= 99);
            // A strictly increasing order proves both that the numbers are sorted and that none
            // repeats.
            assertTrue(i == 0 || Integer.parseInt(numbers[i - 1]) < number);
        }
        assertEquals(activity.getString(R.string.bt_random), text(R.id.bt_generate_random));
    }

    @Test
    public void invalidInputShowsTheErrorDialogAndGeneratesNothing() {
        // The cases are an empty start, a start above the end, a zero amount, an amount of 4 from
        // a range of three, a lone minus sign, and an end past int's range.
        String[][] inputs = {{"", "5", "1"}, {"9", "1", "1"}, {"1", "5", "0"}, {"1", "3", "4"},
                {"-", "5", "1"}, {"1", "99999999999", "1"}};
        for (String[] input : inputs) {
            press(input[0], input[1], input[2]);
            // If no new dialog appeared, this returns the one dismissed in the last round, and the
            // isShowing check below fails.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.error), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
            assertEquals(activity.getString(R.string.error_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
            assertEquals(activity.getString(R.string.bt_random), text(R.id.bt_generate_random));
            // Nothing may be generated, so the result stays at its placeholder.
            assertEquals(activity.getString(R.string.tv_empty_result), text(R.id.tv_result));
        }
    }

    @Test
    public void pressingAgainCancelsTheGeneration() throws Exception {
        pressForLongGeneration();
        // While a generation runs, the same button offers cancelling.
        assertEquals(activity.getString(R.string.bt_cancel), text(R.id.bt_generate_random));
        view(R.id.bt_generate_random).performClick();
        // Cancelling resets the screen at once, without pumping the looper.
        assertNotEquals(View.VISIBLE, view(R.id.progress_bar).getVisibility());
        assertEquals(activity.getString(R.string.bt_random), text(R.id.bt_generate_random));
        assertEquals(activity.getString(R.string.tv_empty_result), text(R.id.tv_result));
        assertTrue(generationEnds());
    }

    @Test
    public void leavingTheScreenStopsTheGeneration() throws Exception {
        pressForLongGeneration();
        // Leaving the screen must end the Job without any press.
        screen.pause().stop();
        assertTrue(generationEnds());
    }

    @Test
    public void pressingMovesTheFocusToTheMainLayout() {
        view(R.id.et_min_value).requestFocus();
        press("1", "3", "3");
        // A click must take focus away from the edit field.
        assertTrue(view(R.id.cl_main).isFocused());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void press(String start, String end, String amount) {
        ((TextView) view(R.id.et_min_value)).setText(start);
        ((TextView) view(R.id.et_max_value)).setText(end);
        ((TextView) view(R.id.et_sample_random)).setText(amount);
        view(R.id.bt_generate_random).performClick();
    }

    /** A million distinct numbers, each checked against all drawn before it: far longer than any test waits. */
    private void pressForLongGeneration() {
        // One million draws from 1 to 1000000000.
        press("1", "1000000000", "1000000");
    }

    /** Waits for the generation's result to reach the screen through the main looper. */
    private String result() throws InterruptedException {
        // This polls for non-empty text. After the five-second limit it returns whatever text is
        // shown.
        await(() -> !text(R.id.tv_result).isEmpty());
        return text(R.id.tv_result);
    }

    /** Waits for the generating job to finish. */
    private boolean generationEnds() throws Exception {
        // Reflection relies on the activity's field being named job.
        Field field = activity.getClass().getDeclaredField("job");
        field.setAccessible(true);
        Job job = (Job) field.get(activity);
        // If the wait times out, the check below returns false and the calling assertion fails.
        await(job::isCompleted);
        return job.isCompleted();
    }

    /** Runs the main looper, as the app's main thread would, for up to five seconds until done. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms give the five-second limit. The condition is tested before each
        // sleep, so the loop returns at once when it already holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // idle() runs the tasks queued on the main looper, which delivers results posted to
            // the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

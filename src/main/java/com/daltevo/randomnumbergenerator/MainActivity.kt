package com.daltevo.randomnumbergenerator

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.inputmethod.InputMethodManager
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.Main
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

/**
 * This is the main activity, used to display the Content of the xml layout file to the user, and than he can interact
 * with the app.
 * The part of the code here is merely to exhibit the content to the user and give him the elements of interaction.
 *
 * @property job Is the launch() object of a CoroutineScope on Dispatchers.Default, used to done the calculation
 * asynchronously and keep main thread clear.
 * @property controller Is the way used to interact between the layout of xml and the data of the generated numbers.
 */

class MainActivity : AppCompatActivity() {

    private lateinit var job : Job
    private lateinit var controller : Controller

    /**
     * This method is the one responsible for instantiate the layout.
     *
     * @param savedInstanceState Container of key-value pairs, get values from previous activity
     */

    override fun onCreate(savedInstanceState : Bundle?){
        super.onCreate(savedInstanceState)

        // Defining the layout and instances of the Controller, task and ProgressBar.
        setContentView(R.layout.activity_main)
        controller = Controller()
        // Stays hidden until a valid generation starts.
        progress_bar.hide()

        // Listener of the button Randomize the Numbers
        bt_generate_random.setOnClickListener {
            closeSoftKeyboard()

            // While a job runs, the same button acts as Cancel, and the UI is reset at once
            // without waiting for the job to end.
            if(::job.isInitialized && job.isActive){
                //Verifies if user canceled and activates the method.

                progress_bar.hide()
                bt_generate_random.text = getText(R.string.bt_random)
                tv_result.text = getText(R.string.tv_empty_result)
                cancelCoroutine()

            } else {
                //Verifies the input from user and proceed with the algorithm.

                val minValue = et_min_value.text.toString()
                val maxValue = et_max_value.text.toString()
                val sampleRandom = et_sample_random.text.toString()

                if (controller.verifyInput(minValue, maxValue, sampleRandom)) {
                    progress_bar.show()
                    tv_result.text = ""
                    bt_generate_random.text = getText(R.string.bt_cancel)

                    // A cancel that came after the last job's loop had ended left the flag set.
                    controller.setIsCancelled(false)
                    // This scope is not tied to the activity, so only onStop and the cancel branch
                    // stop it.
                    job = CoroutineScope(Dispatchers.Default).launch {
                        // parseInt receives the same strings that verifyInput accepted.
                        val numbersString = controller.getNumbersString(
                                Integer.parseInt(minValue),
                                Integer.parseInt(maxValue),
                                Integer.parseInt(sampleRandom)
                        )

                        // Views may only be touched on the main thread.
                        withContext(Dispatchers.Main){
                            progress_bar.hide()
                            bt_generate_random.text = getText(R.string.bt_random)
                            tv_result.text = numbersString
                        }
                    }

                } else {
                    // Create an alert dialog in case verifyInput() doesn't return valid.
                    val builder = AlertDialog.Builder(this)

                    builder.setTitle(R.string.error)
                    builder.setMessage(R.string.error_message)

                    // No action is needed here, because the button only dismisses the dialog.
                    builder.setPositiveButton(R.string.dialog_ok) { _, _ -> }

                    val dialog = builder.create()

                    dialog.show()
                }
            }
        }
    }

    /**
     * This method tests if the coroutine is active and them cancel.
     */

    fun cancelCoroutine(){
        if(::job.isInitialized && job.isActive){
            // Coroutine cancellation is cooperative and the generating loop never suspends, so
            // this flag is what actually ends the work.
            controller.setIsCancelled(true)
            job.cancel()
        }
    }

    /**
     * This method cancels the coroutine if the StopEvent was called.
     */

    override fun onStop() {
        super.onStop()
        // Stops generation when the activity leaves the screen instead of letting it keep running.
        cancelCoroutine()
    }

    /**
     * This method moves the focus to the main layout, if it doesn't have it yet, and hides the soft keyboard.
     */

    fun closeSoftKeyboard(){
        // Focus is moved off the input fields before the keyboard is hidden.
        if(currentFocus != cl_main){
            cl_main.requestFocus()
        }

        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(cl_main.windowToken, 0)
    }
}

package com.daltevo.randomnumbergenerator

import java.util.Random

/**
 * Class that acts as the controller between the user interface and the data.
 *
 * @property isCancelled Flag that indicates if the calculation was cancelled
 */

class Controller {
    /**
     * Written by the UI thread through setIsCancelled and polled by the generating loop. Whichever
     * of randomizeNumbers or getNumbersString sees it true resets it to false, and MainActivity
     * resets it before each new generation.
     */
    @Volatile private var isCancelled = false

    fun setIsCancelled(cancelled : Boolean){
        isCancelled = cancelled
    }

    /**
     * Method to randomize numbers base on three parameters.
     * This method is private because the caller of this method should be the method getNumbersString(), and not other
     * methods of the application.
     *
     * @param start The start (inclusive) of the range of numbers
     * @param end The end (inclusive) of the range of numbers
     * @param amount How many numbers to generate
     * @return A ordered ArrayList with the numbers generated or an clean one in case the calculation was cancelled.
     */

    private fun randomizeNumbers(start : Int, end : Int, amount : Int) : ArrayList<Int>{
        val randomList = ArrayList<Int>()

        // Ends only after amount distinct values or a cancel, so amount must not exceed end -
        // start + 1, which verifyInput checks.
        while(randomList.size < amount && !isCancelled) {
            val random = (start..end).random()
            // Duplicates are drawn again, so draws get slower as the list nears the range size.
            if (!randomList.contains(random))
                randomList.add(random)
        }

        return if(isCancelled){
            isCancelled= false
            ArrayList()
        }else{
            ArrayList(randomList.sorted())
        }
    }

    /**
     * Method that verifies if the input is ok, returning true or false.
     * The input is valid when no field is empty, the start is not greater than the end, and the amount is greater
     * than zero and not greater than the count of numbers in the range.
     *
     * @param start The start (inclusive) of the range of numbers
     * @param end The end (inclusive) of the range of numbers
     * @param amount How many numbers to generate
     * @return A Boolean that indicates if the input is valid.
     */

    fun verifyInput(start : String, end : String, amount : String) : Boolean{
        return if(start.isNotEmpty() && end.isNotEmpty() && amount.isNotEmpty()){
            // Non-empty text that is not a valid Int, such as "-", makes the input invalid.
            val startValue = start.toIntOrNull() ?: return false
            val endValue = end.toIntOrNull() ?: return false
            val amountValue = amount.toIntOrNull() ?: return false

            var rangeSize = endValue.toLong() - startValue
            rangeSize = if(rangeSize < 0) rangeSize * -1 else rangeSize

            // Example: start 5 and end 10 give rangeSize 5, so amount may be 1 to 6.
            amountValue <= (rangeSize + 1) && startValue <= endValue && amountValue > 0

        }else{
            false
        }
    }

    /**
     * Method used to generate a random number, between the range defined in the receiver.
     *
     * @receiver The range between start and end to generate the number.
     * @return A Int that is the generated number.
     */

    private fun ClosedRange<Int>.random(): Int {
        // The count is a Long, so even Int.MIN_VALUE..Int.MAX_VALUE cannot overflow it. For 3..7 the count is 5:
        // nextDouble() * 5 yields 0..4, shifted to 3..7.
        return (start + (Random().nextDouble() * ((endInclusive + 1L) - start)).toLong()).toInt()
    }

    /**
     * This method is the caller of the method randomizeNumbers(), that generates the numbers and them, convert then
     * do an String, formatted to be exibited by the interface.
     *
     * @param start The start (inclusive) of the range of numbers
     * @param end The end (inclusive) of the range of numbers
     * @param amount How many numbers to generate
     * @return A formatted by CommaSparatedValues that will be exhibited by the user interface.
     */

    fun getNumbersString(start : Int, end : Int, amount : Int) : String{
        var numbersString = ""
        for(random in randomizeNumbers(start, end, amount)){
            if(!isCancelled) {
                numbersString += "$random, "
            }else{
                isCancelled = false
                numbersString = ""
                break
            }
        }

        // Removes the trailing ", ", so [2, 5, 9] becomes "2, 5, 9". An empty result stays "".
        return numbersString.dropLast(2)
    }
}

package com.soldavo.android.util

/**
 * Always HH:MM:SS with hours uncapped, e.g. 3725 -> "01:02:05" and 360000 -> "100:00:00".
 */
fun secondsIntToDigitalFormatString(totalSecs: Int): String {
    val hours = totalSecs / 3600
    val minutes = totalSecs % 3600 / 60
    val seconds = totalSecs % 60

    val strBuilder = StringBuilder()
    if (hours == 0) {
        strBuilder.append("00:")
    } else if (hours < 10) {
        strBuilder.append("0").append(hours).append(":")
    } else {
        strBuilder.append(hours).append(":")
    }
    if (minutes == 0) {
        strBuilder.append("00:")
    } else if (minutes < 10) {
        strBuilder.append("0").append(minutes).append(":")
    } else {
        strBuilder.append(minutes).append(":")
    }
    if (seconds == 0) {
        strBuilder.append("00")
    } else if (seconds < 10) {
        strBuilder.append("0").append(seconds)
    } else {
        strBuilder.append(seconds)
    }

    return strBuilder.toString()
}

/**
 * Minutes never roll over into hours, e.g. 3725 -> "62:05".
 */
fun formatTimeForAudioPlayer(secondsElapsed: Int): String {
    val minutesElapsed = secondsElapsed / 60
    val secondsElapsedNoHundredths = secondsElapsed % 60

    val newString = StringBuilder()
    if (minutesElapsed < 10) {
        newString.append("0").append(minutesElapsed).append(":")
    } else {
        newString.append(minutesElapsed).append(":")
    }
    if (secondsElapsedNoHundredths < 10) {
        newString.append("0").append(secondsElapsedNoHundredths)
    } else {
        newString.append(secondsElapsedNoHundredths)
    }

    return newString.toString()
}

/**
 * Converts totalSecondsElapsed to a formatted string of [Hours:]Minutes:Seconds and returns it.
 * Appends a leading zero if the hours, minutes or seconds value is less than 10.
 * Omits the hours if they are zero.
 * Ex. formatTimeHMS(61) -> "01:01"
 * Ex. formatTimeHMS(362) -> "06:02"
 * Ex. formatTimeHMS(364) -> "06:04"
 * Ex. formatTimeHMS(3662) -> "01:01:02"
 *
 * @param totalSecondsElapsed the number of seconds elapsed
 *
 * @return a formatted string of [Hours:]Minutes:Seconds
 */
fun formatTimeHMS(totalSecondsElapsed: Int): String {
    var returnString = ""

    // prepare the seconds
    val secondsElapsed = totalSecondsElapsed % 60

    // prepare the minutes
    val minutesElapsed = totalSecondsElapsed / 60 % 60

    // prepare the hours
    val hoursElapsed = totalSecondsElapsed / 3600
    if (hoursElapsed > 0) {
        if (hoursElapsed < 10) {
            returnString += "0"
        }
        returnString += "$hoursElapsed" + ":"
    }

    // add the minutes to the return string
    if (minutesElapsed < 10) {
        returnString += "0"
    }
    returnString += minutesElapsed.toString() + ":"

    // add the secondsElapsed to the return string
    if (secondsElapsed < 10) {
        returnString += "0"
    }
    returnString += secondsElapsed.toString()

    return returnString
}

/**
 * Minutes are floored and seconds dropped, e.g. 3725 -> "1h 2m" and 59 -> "0m".
 */
fun formatTimeForTitleDetails(totalSecondsElapsed: Int): String {
    val hoursElapsed = totalSecondsElapsed / 3600
    val minutesElapsed = totalSecondsElapsed % 3600 / 60

    return if (hoursElapsed > 0) "$hoursElapsed" + "h" + " " + minutesElapsed + "m" else "$minutesElapsed" + "m"
}

/**
 * Keeps the last four characters, e.g. "123456789" -> "****6789"; strings of four or fewer follow
 * the mask whole.
 */
val String.abbreviatedCardNumberLabel: String get() {
    var lastFourCardNumbers = this
    val strLen = lastFourCardNumbers.length
    if (strLen > 4) {
        lastFourCardNumbers = lastFourCardNumbers.substring(strLen - 4, strLen)
    }
    return "****$lastFourCardNumbers"
}

/*
 * Converts fixed-length integer array arguments of a plugin call into a Rational (first two
 * values) or a Rect (left, top, right, bottom). A missing argument yields null; a wrong length
 * throws IllegalArgumentException, which setParams turns into a rejected call.
 */
package de.evrovo.ecoappnext.extensions

import android.graphics.Rect
import android.util.Rational
import com.getcapacitor.PluginCall

fun PluginCall.getRational(name: String): Rational? {
    val intArray = getIntArray(name, 2) ?: return null

    return Rational(intArray[0]!!, intArray[1]!!)
}

fun PluginCall.getRect(name: String): Rect? {
    val intArray = getIntArray(name, 4) ?: return null

    return Rect(intArray[0]!!, intArray[1]!!, intArray[2]!!, intArray[3]!!)
}

fun PluginCall.getIntArray(name: String, length: Int): Array<Int?>? {
    val arr = getArray(name, null) ?: return null

    if (arr.length() != length) throw IllegalArgumentException("Got length `${arr.length()}`, expected `${length}`")

    val intArray = arrayOfNulls<Int>(length)

    for (i in 0..<length) intArray[i] = arr.getInt(i)

    return intArray
}

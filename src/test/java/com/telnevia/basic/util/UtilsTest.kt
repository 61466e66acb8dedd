/*
 * Unit checks for the duration, e-mail, list-position and single-check helpers. Each test calls a
 * helper directly with fixed inputs and compares the exact result.
 */
package com.telnevia.basic.util

import com.snail.commons.entity.CheckableItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UtilsTest {

    @Test
    fun durationsFormatAndParseBack() {
        // 3725 s is 1 h, 2 min and 5 s, and each field is padded to two digits.
        assertEquals("01:02:05", Utils.formatDuration(3725))
        assertEquals(3725, Utils.parseSeconds("01:02:05"))
        // The fields are not range-checked: 99 min and 99 s give 99*60 + 99 = 6039.
        assertEquals(6039, Utils.parseSeconds("0:99:99"))
        // A string with only two fields parses as 0, not as minutes and seconds.
        assertEquals(0, Utils.parseSeconds("1:2"))
        assertEquals("1:2:05", Utils.formatDurationVariable(3725))
        // With no hours, the variable form drops that field and leaves the minutes unpadded.
        assertEquals("2:05", Utils.formatDurationVariable(125))
    }

    @Test
    fun emailNeedsATopLevelDomainOfTwoToFourCharacters() {
        assertTrue("a.b-c@mail.example.com".isEmailAddr())
        assertFalse("a@example.c".isEmailAddr())
        assertFalse("a@example.museum".isEmailAddr())
        assertFalse("a@@example.com".isEmailAddr())
    }

    @Test
    fun positionOfAMissingItemIsTheFirst() {
        assertEquals(2, getPosition(listOf("a", "b", "c"), "c"))
        assertEquals(0, getPosition(listOf("a", "b"), "x"))
        assertEquals(0, getPosition(null, "a"))
    }

    @Test
    fun singleCheckedUnchecksTheOthersOrClearsTheOne() {
        val list = List(3) { CheckableItem(it) }
        CheckableUtils.setSingleChecked(list, 1, true)
        assertEquals(listOf(false, true, false), list.map { it.isChecked })
        CheckableUtils.setSingleChecked(list, 1, false)
        // Unchecking the given item checks all the others instead of leaving them unchanged.
        assertEquals(listOf(true, false, true), list.map { it.isChecked })
    }
}

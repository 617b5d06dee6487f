/*
 * Lists the main pages with a numeric code and tab visibility; findByCode throws
 * NoSuchElementException when no page has the code.
 */
package com.torsano.ui.main

enum class MainPage(val code: Int, val tabVisible: Boolean) {

    MESSAGE_ROOM_LIST(code = 0, tabVisible = true),
    CHAT(code = 1, tabVisible = false),
    HISTORY(code = 2, tabVisible = true);

    companion object {

        @JvmStatic
        fun findByCode(code: Int) = MainPage.values().first { it.code == code }
    }
}

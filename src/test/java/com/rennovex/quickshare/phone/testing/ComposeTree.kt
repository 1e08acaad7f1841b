package com.rennovex.quickshare.phone.testing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** Reads and works a Compose screen through its semantics, as a user would see and tap it. */
object ComposeTree {
    /**
     * Runs the main thread until the condition holds, 10 s at most. Frames come as the clock
     * moves (20 ms a step): a running spinner would otherwise ask for frames without end.
     */
    @JvmStatic
    fun until(condition: () -> Boolean) {
        ShadowChoreographer.setPaused(true)
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("not there in time; the screen shows " + texts(current!!))
    }

    private var current: Activity? = null

    private fun nodes(activity: Activity): List<SemanticsNode> {
        current = activity
        val roots = mutableListOf<ViewRootForTest>()
        fun find(view: View) {
            if (view is ViewRootForTest) roots += view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))
        }
        activity.window.peekDecorView()?.let(::find)
        // Dialogs are windows of their own.
        org.robolectric.shadows.ShadowDialog.getShownDialogs().forEach { d -> d.window?.peekDecorView()?.let(::find) }
        return roots.flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
    }

    private fun textOf(node: SemanticsNode) =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)))
            .joinToString(" ") { it.text }

    /** Every text the screen shows. */
    @JvmStatic
    fun texts(activity: Activity): List<String> = nodes(activity).map(::textOf).filter { it.isNotEmpty() }

    @JvmStatic
    fun shows(activity: Activity, text: String) = texts(activity).any { text in it }

    /** Lets page changes play out (1 s). */
    private fun settle() = repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    /** Taps the tappable thing whose text holds this text, once page changes have played out. */
    @JvmStatic
    fun click(activity: Activity, text: String) {
        settle()
        val node = nodes(activity).firstOrNull { text in textOf(it) && it.config.getOrNull(SemanticsActions.OnClick) != null }
            ?: throw AssertionError("nothing to tap shows \"$text\"; the screen shows " + texts(activity))
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Types into the first text field. */
    @JvmStatic
    fun type(activity: Activity, text: String) {
        settle()
        nodes(activity).first { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    }
}

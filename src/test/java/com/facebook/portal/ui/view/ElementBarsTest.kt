/*
 * Builds views from repository models with DefaultPortalElementViewFactory and
 * PortalElementViewModelFactory inside a Robolectric FragmentActivity, then checks the result. It
 * covers how nested bars size their children, how the centre bar becomes a PortalTvButtonBar when
 * the UI mode is television, which button layout a redesigned button gets, and how button labels
 * follow their flows. TestRepository serves models by id and records the user actions sent back,
 * which is how clicks are checked. Views collect their flows in the activity's lifecycleScope, so
 * each step that shows a view or changes a flow idles the main looper before checking.
 */
package com.facebook.portal.ui.view

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Looper
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.facebook.portal.R
import com.facebook.portal.ui.model.repository.PortalButtonModel
import com.facebook.portal.ui.model.repository.PortalElementBarModel
import com.facebook.portal.ui.model.repository.PortalElementModel
import com.facebook.portal.ui.model.repository.PortalElementNotFoundException
import com.facebook.portal.ui.model.repository.PortalElementRepository
import com.facebook.portal.ui.model.repository.PortalLabelModel
import com.facebook.portal.ui.model.repository.PortalSlidingElementModel
import com.facebook.portal.ui.model.repository.PortalSlidingElementSelectionBarModel
import com.facebook.portal.ui.model.useraction.UserAction
import com.facebook.portal.ui.viewmodel.PortalButtonViewModel
import com.facebook.portal.ui.viewmodel.PortalElementBarViewModel
import com.facebook.portal.ui.viewmodel.PortalElementViewModelFactory
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A caller's element repository: models by id, and the user actions it was sent. */
class TestRepository(private val models: Map<String, PortalElementModel>) : PortalElementRepository {
  /**
   * Each action passed to onUserAction, in the order received; tests compare this list or clear
   * it.
   */
  val actions = mutableListOf<UserAction>()

  /**
   * An unknown id throws PortalElementNotFoundException instead of giving null; the type is taken
   * from the stored model, so for example "button" gives PortalButtonModel.
   */
  override fun elementModelType(id: String) = (models[id] ?: throw PortalElementNotFoundException(id))::class

  /**
   * The cast is unchecked, so asking for the wrong model type fails only where the caller uses the
   * result.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <T : PortalElementModel> elementModel(id: String): T =
      (models[id] ?: throw PortalElementNotFoundException(id)) as T

  override fun onUserAction(action: UserAction) {
    actions.add(action)
  }

  override fun onElementImpression(id: String) {}
}

/**
 * A user action that carries only a name; as a data class it compares by value, so the actions
 * sent can be checked with equals.
 */
data class Action(val name: String) : UserAction

@RunWith(RobolectricTestRunner::class)
class ElementBarsTest {
  private lateinit var activity: FragmentActivity

  @Before
  fun setUp() {
    activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /**
   * Builds the view for one id through the view model factory, makes it the activity's content so
   * it is laid out, and idles so the flows have delivered their first values.
   */
  private fun show(repository: PortalElementRepository, id: String): ViewGroup {
    val root = DefaultPortalElementViewFactory(activity, null, 0).view(
        PortalElementViewModelFactory().viewModel(id, repository, activity.lifecycleScope)) as ViewGroup
    activity.setContentView(root)
    idle()
    return root
  }

  /**
   * A bar model with a fixed flow of "main" and the given ids as its children; the width argument
   * is left out, and the test below expects that to mean wrap content.
   */
  private fun bars(vararg ids: String) = PortalElementBarModel(flowOf("main"), flowOf(ids.toList()))

  /**
   * Sets the UI mode to television. The bar type is chosen when the view is built, so this must
   * run before show().
   */
  private fun tv() = shadowOf(activity.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
      .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

  /**
   * Shows a single PortalButton bound directly to a PortalButtonViewModel for the model under the
   * id "button", without a bar around it.
   */
  private fun showButton(model: PortalButtonModel): PortalButton {
    val button = PortalButton(activity).apply {
      setViewModel(PortalButtonViewModel("button", TestRepository(mapOf("button" to model)), activity.lifecycleScope))
    }
    activity.setContentView(button)
    idle()
    return button
  }

  @Test
  fun nestedBarsGetTheirWidths() {
    val repository = TestRepository(mapOf(
        "root" to bars("wrap", "match", "dimension", "button", "zero"),
        "wrap" to bars(),
        "match" to PortalElementBarModel(flowOf("main"), flowOf(emptyList()), ViewGroup.LayoutParams.MATCH_PARENT),
        "dimension" to PortalElementBarModel(flowOf("main"), flowOf(emptyList()), R.dimen.portal_sliding_button_width),
        "button" to PortalButtonModel(onClick = flowOf(Action("tap"))),
        // a caller's dimension of 0dp: the bar takes the room left over
        "zero" to PortalElementBarModel(flowOf("main"), flowOf(emptyList()), androidx.recyclerview.R.dimen.fastscroll_margin),
    ))
    val root = show(repository, "root")

    // Children keep the order of the id list, and each child's tag is its element id.
    assertEquals(listOf("wrap", "match", "dimension", "button", "zero"), (0 until root.childCount).map { root.getChildAt(it).tag })
    // Only the first three children have fixed widths to compare: wrap, match, and a dimension
    // resource converted to pixels.
    val widths = (0 until 3).map { (root.getChildAt(it).layoutParams as LinearLayout.LayoutParams).width }
    assertEquals(listOf(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
        activity.resources.getDimensionPixelSize(R.dimen.portal_sliding_button_width)), widths)
    assertTrue(root.getChildAt(1) is PortalElementBar)
    // Width 0 with weight 1 is the LinearLayout way of sizing a child from the space left over
    // rather than from its own content.
    val zero = root.getChildAt(4).layoutParams as LinearLayout.LayoutParams
    assertEquals(0, zero.width)
    assertEquals(1f, zero.weight, 0f)

    // Clicking the button child sends the value of the model's onClick flow to the repository.
    root.getChildAt(3).performClick()
    assertEquals(listOf(Action("tap")), repository.actions)
  }

  @Test
  fun centerBarBecomesATvButtonBarOnTv() {
    tv()
    val repository = TestRepository(mapOf(
        "root" to bars("center_element_bar"),
        "center_element_bar" to bars("one", "two"),
        "one" to PortalButtonModel(),
        "two" to PortalButtonModel(),
    ))
    val tvBar = show(repository, "root").getChildAt(0) as ViewGroup

    // Only the bar with the id center_element_bar is replaced, and the replacement keeps that id
    // as its tag.
    assertTrue(tvBar is PortalTvButtonBar)
    assertEquals("center_element_bar", tvBar.tag)
    assertEquals(2, tvBar.childCount)
    val button = tvBar.getChildAt(0).findViewById<LinearLayout>(R.id.portal_button)
    // On TV the buttons in this bar are laid out horizontally and take the selectable bar's icon
    // width.
    assertEquals(LinearLayout.HORIZONTAL, button.orientation)
    assertEquals(activity.resources.getDimensionPixelSize(R.dimen.portal_selectable_bar_button_icon_width),
        button.layoutParams.width)
  }

  @Test
  fun oneButtonTvBarIsAsWideAsItsButton() {
    tv()
    val repository = TestRepository(mapOf(
        "root" to bars("center_element_bar", "next"),
        "center_element_bar" to bars("one"),
        "one" to PortalButtonModel(),
        "next" to PortalButtonModel(),
    ))
    val root = show(repository, "root")
    val tvBar = root.getChildAt(0) as ViewGroup

    // With one button the bar is as wide as that button, and the next sibling starts at or after
    // the button's right edge, so the two don't overlap.
    assertEquals(tvBar.getChildAt(0).width, tvBar.width)
    assertTrue(root.getChildAt(1).left >= tvBar.getChildAt(0).right)
  }

  @Test
  fun redesignedButtonsUseTheRedesignLayout() {
    val repository = TestRepository(mapOf(
        "root" to bars("new", "old"),
        "new" to PortalButtonModel(isRedesignEnabled = true),
        "old" to PortalButtonModel(),
    ))
    val root = show(repository, "root")
    // isRedesignEnabled picks the horizontal layout, and the default picks the vertical one.
    assertEquals(LinearLayout.HORIZONTAL, root.getChildAt(0).findViewById<LinearLayout>(R.id.portal_button).orientation)
    assertEquals(LinearLayout.VERTICAL, root.getChildAt(1).findViewById<LinearLayout>(R.id.portal_button).orientation)
  }

  @Test
  fun buttonLabels() {
    // MutableStateFlow lets the test change the labels after the button is shown.
    val primary = MutableStateFlow(PortalLabelModel("Muted"))
    val secondary = MutableStateFlow<String?>(null)
    val button = showButton(PortalButtonModel(primaryLabel = primary, secondaryLabel = secondary))
    val label = button.findViewById<TextView>(R.id.portal_button_primary_label)
    val subLabel = button.findViewById<TextView>(R.id.portal_button_secondary_label)
    assertEquals("Muted", label.text.toString())
    assertEquals(ViewGroup.VISIBLE, label.visibility)
    // A null secondary label removes its view from layout (GONE) rather than just clearing the
    // text.
    assertEquals(ViewGroup.GONE, subLabel.visibility)

    secondary.value = "2 people"
    // An ephemeral primary label shows at once and is hidden as INVISIBLE, keeping its space, once
    // its time is up; 1500 ms of looper time is enough for that here.
    primary.value = PortalLabelModel("Unmuted", ephemeral = true)
    idle()
    assertEquals("2 people", subLabel.text.toString())
    assertEquals(ViewGroup.VISIBLE, subLabel.visibility)
    assertEquals("Unmuted", label.text.toString())
    assertEquals(ViewGroup.VISIBLE, label.visibility)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
    assertEquals(ViewGroup.INVISIBLE, label.visibility)

    // A lasting label set after the ephemeral one has been hidden makes the label visible again.
    primary.value = PortalLabelModel("Muted")
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
    assertEquals(ViewGroup.VISIBLE, label.visibility)
    secondary.value = null
    idle()
    assertEquals(ViewGroup.GONE, subLabel.visibility)
  }

  @Test
  fun lastingLabelOutlivesAPendingEphemeralRemoval() {
    val primary = MutableStateFlow(PortalLabelModel("Auto-save off"))
    val label = showButton(PortalButtonModel(primaryLabel = primary)).findViewById<TextView>(R.id.portal_button_primary_label)

    // The lasting label set 300 ms later must survive the hide already scheduled for this
    // ephemeral one, which 2500 ms of looper time is long enough to reach.
    primary.value = PortalLabelModel("Saved", ephemeral = true)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    primary.value = PortalLabelModel("Auto-save on")
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
    assertEquals("Auto-save on", label.text.toString())
    assertEquals(ViewGroup.VISIBLE, label.visibility)
  }
}

/*
 * Keeps one floating view over a RecyclerView inside a frame layout, tied to an adapter position,
 * and splits touches between it and the content underneath. layoutFloater either hides the floater
 * or translates it toward computeOffset, clamping it at its collapsed top while sticky mode is on.
 * The dismiss handler shares currentOffset, stickyMode and baseTranslationY with this class so it
 * can animate the floater away. setPosition and setDefaultOffset only store values, which take
 * effect at the next updateFloater.
 */
package flipboard.gui

import android.graphics.Rect
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import flipboard.app.R
import app.ui.inverseLerp
import app.ui.isVisiblePosition
import flipboard.flip.FlipUtil
import kotlin.math.roundToInt

class FloaterPresenter(private val containerFrameLayout: FrameLayout, recyclerView: RecyclerView) {

	private val context = containerFrameLayout.context
	/**
	 * Treats the frame's first child as the content: touches the floater does not claim go there,
	 * and floaters are added after it.
	 */
	private val contentView = containerFrameLayout.getChildAt(0)
	/**
	 * Lazy, so the layout manager is read on first use; anything other than a LinearLayoutManager
	 * makes the cast throw.
	 */
	private val layoutManager: LinearLayoutManager by lazy { recyclerView.layoutManager as LinearLayoutManager }

	/**
	 * Translation at which the floater counts as fully expanded; collapsedTop lies
	 * collapseDistance above it.
	 */
	var baseTranslationY: Float = 0.toFloat()
		private set
	private val elevationShadowHeight = context.resources.getDimension(R.dimen.elevation_shadow_height)
	private var defaultOffset: Int = 0
	/**
	 * Collapse progress shared with the dismiss handler; layoutFloater updates it only in sticky
	 * mode.
	 */
	internal var currentOffset: Float = 0.toFloat()
	/**
	 * True when the last layout placed the floater on screen; setFloaterShown activates the view
	 * only when this and the shown flag are both true.
	 */
	private var floaterVisible: Boolean = false
	/**
	 * Caller's choice to show the floater, kept so every later layout reapplies it as the view's
	 * active state.
	 */
	private var floaterShown: Boolean = false

	// Adapter position the floater belongs to, -1 when there is none
	private var position = -1

	var floater: Floater<out View>? = null
		private set
	private var activeView: View? = null
	/**
	 * Run by the dismiss handler when its animation ends; it does nothing by default.
	 */
	var onHideCallback: () -> Unit = {}

	/**
	 * Set when ACTION_DOWN lands inside the floater and cleared once movement reaches touchSlop,
	 * so a drag then goes only to the content.
	 */
	private var touchStartedInside: Boolean = false
	private var touchStartY: Int = 0
	private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

	/**
	 * While true, the floater is kept at least at its collapsed position instead of
	 * moving away with its item.
	 */
	var stickyMode = true
		internal set

	init {
		recyclerView.addOnScrollListener(BoardScrollListener(this))
		recyclerView.addOnChildAttachStateChangeListener(ChildAttachListener(this, recyclerView))
	}

	/**
	 * One handler is reused for every floater shown.
	 */
	private val dismissListener: OnDismissListener = FloaterDismissHandler(this)
	/**
	 * Reused by hitTest, so no Rect is allocated per touch event.
	 */
	private val hitRect = Rect()

	fun hasFloater() = floater != null

	/**
	 * Removes the current floater and returns the layout state to its starting values; stickyMode
	 * and floaterShown keep their values.
	 */
	fun reset() {
		floater?.setOnFloaterDismissListener(null)
		val view = floater?.view
		if (view != null) {
			FlipUtil.setActive(view, false)
			containerFrameLayout.removeView(view)
		}
		floater = null
		currentOffset = 0F
		activeView = null
		position = -1
		defaultOffset = 0
		floaterVisible = false
	}

	/**
	 * Records the flag, and activates the current view only if the last layout left it visible.
	 */
	fun setFloaterShown(shown: Boolean) {
		floater?.view?.let { floaterView ->
			FlipUtil.setActive(floaterView, shown && floaterVisible)
		}
		floaterShown = shown
	}

	/**
	 * Replaces any current floater: the old one loses its dismiss listener and is deactivated and
	 * removed before the new one is added, put in sticky mode and laid out at once.
	 */
	fun showFloater(floater: Floater<out View>) {
		this.floater?.setOnFloaterDismissListener(null)
		this.floater?.view?.let { floaterView ->
			FlipUtil.setActive(floaterView, false)
			containerFrameLayout.removeView(floaterView)
		}
		containerFrameLayout.addView(floater.view)
		floater.setOnFloaterDismissListener(dismissListener)
		stickyMode = true
		this.floater = floater
		updateFloater()
	}

	/**
	 * Returns whether the event was handled. The content receives every event except an ACTION_UP
	 * that began and ended inside the floater: that one goes to the floater, and the content gets
	 * a cancel instead.
	 */
	fun handleTouchEvent(ev: MotionEvent): Boolean {
		val x = ev.x.roundToInt()
		val y = ev.y.roundToInt()
		val floaterView = floater?.view

		return when (ev.actionMasked) {
			MotionEvent.ACTION_DOWN -> {
				// Coordinates are in the container's space, which matches the hit rect of its
				// child.
				touchStartedInside = hitTest(floaterView, x, y)
				if (touchStartedInside) {
					touchStartY = y
					floaterView?.forwardTouch(ev)
				}
				contentView.forwardTouch(ev)
			}
			MotionEvent.ACTION_UP -> {
				if (touchStartedInside && hitTest(floaterView, x, y)) {
					floaterView?.forwardTouch(ev)
					contentView.sendCancel(ev)
					true
				} else {
					contentView.forwardTouch(ev)
				}
			}
			MotionEvent.ACTION_MOVE -> {
				// Once the pointer moves past the touch slop, the floater no longer receives the gesture
				if (touchStartedInside && Math.abs(y - touchStartY) >= touchSlop) {
					touchStartedInside = false
					floaterView?.sendCancel(ev)
				}
				contentView.forwardTouch(ev)
			}
			else -> contentView.forwardTouch(ev)
		}
	}

	/**
	 * With position -1 and rows on screen, the first branch applies, so the floater is sent to the
	 * negative offset.
	 */
	internal fun computeOffset(): Int {
		return when {
			position < layoutManager.findFirstVisibleItemPosition() -> -isVisiblePosition
			position > layoutManager.findLastVisibleItemPosition() -> isVisiblePosition
			else -> defaultOffset
		}
	}

	fun setDefaultOffset(offset: Int) {
		defaultOffset = offset
	}

	fun setPosition(value: Int) {
		position = value
	}

	fun setActiveView(view: View?) {
		activeView = view
	}

	fun getActiveView() = activeView

	/**
	 * Shifts the event into this child's coordinates by its x and y, dispatches it, then shifts it
	 * back so the same event can go on to another view.
	 */
	private fun View.forwardTouch(event: MotionEvent): Boolean {
		event.offsetLocation(-x, -y)
		val handled = dispatchTouchEvent(event)
		event.offsetLocation(x, y)
		return handled
	}

	/**
	 * The cancel goes out on a copy so the original keeps its action for other views; the copy is
	 * recycled afterwards.
	 */
	private fun View.sendCancel(event: MotionEvent) {
		MotionEvent.obtain(event).also { canceled ->
			canceled.action = MotionEvent.ACTION_CANCEL
			dispatchTouchEvent(canceled)
			canceled.recycle()
		}
	}

	/**
	 * False for a missing or non-visible view; otherwise it tests the point against the view's hit
	 * rect in parent coordinates.
	 */
	private fun hitTest(view: View?, x: Int, y: Int): Boolean {
		return if (view != null && view.visibility == View.VISIBLE) {
			view.getHitRect(hitRect)
			hitRect.contains(x, y)
		} else false
	}

	private fun FrameLayout.layoutFloater() {
		floater ?: return
		val floaterView = (floater ?: return).view
		// Hidden with no position or past the last visible row. Before the first visible row it is
		// hidden only outside sticky mode.
		if (position == -1 || position > layoutManager.findLastVisibleItemPosition() ||
				position < layoutManager.findFirstVisibleItemPosition() && !stickyMode) {
			FlipUtil.setActive(floaterView, false)
			floaterVisible = false
			floaterView.visibility = View.INVISIBLE
			return
		}

		// Example: with base 0 and collapseDistance 40, collapsedTop is -40; in sticky mode a
		// target of -100 is clamped to -40, while -10 is kept.
		val collapsedTop = baseTranslationY - (floater ?: return).collapseDistance
		// This is the translation that puts the floater's top at computeOffset, measured from
		// where layout placed it.
		val noStickMinOffset = computeOffset() - floaterView.top
		val newTranslationY = if (stickyMode) Math.max(noStickMinOffset.toFloat(), collapsedTop) else noStickMinOffset.toFloat()
		floaterView.translationY = newTranslationY
		if (stickyMode) {
			// The translation is capped at baseTranslationY before inverseLerp, so any position
			// below the base maps the same as the base itself.
			currentOffset = inverseLerp(Math.min(newTranslationY, baseTranslationY), baseTranslationY, collapsedTop)
			(floater ?: return).setProgress(currentOffset)
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The view casts a shadow only while pinned exactly at the collapsed top in sticky
			// mode.
			floaterView.elevation = if (stickyMode && newTranslationY == collapsedTop) elevationShadowHeight else 0f
		}
		// The active state follows the caller's shown flag, so a floater the caller has not shown
		// stays inactive even when it is placed.
		FlipUtil.setActive(floaterView, floaterShown)
		floaterVisible = true
		floaterView.visibility = View.VISIBLE
	}

	/**
	 * Lays out the floater in the container; showFloater also calls it right after adding a new
	 * floater.
	 */
	internal fun updateFloater() {
		containerFrameLayout.layoutFloater()
	}
}

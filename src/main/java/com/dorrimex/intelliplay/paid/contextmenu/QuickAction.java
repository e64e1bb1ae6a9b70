package com.dorrimex.intelliplay.paid.contextmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrimex.intelliplay.paid.R;

/**
 * Long-press popup listing ActionItems (R.layout.quickaction, one R.layout.action_item each).
 * show(anchor) places it below the anchor, or above when it would not fit below. A tap on an
 * item dismisses the popup and reports the item's index, in the order the items were added.
 */
public class QuickAction {

	/** Grow from the centre of the anchor; the only style there is, and the default. */
	public static final int ANIM_GROW_FROM_CENTER = 3;

	private Context context;
	private LayoutInflater inflater;
	private PopupWindow window;
	private View rootView;
	private ViewGroup tracks;
	private ImageView arrowUp;
	private ImageView arrowDown;
	private OnActionItemClickListener listener;
	private int itemCount = 0;
	private int animStyle = ANIM_GROW_FROM_CENTER;

	public QuickAction(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.quickaction, null);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tracks = (ViewGroup) rootView.findViewById(R.id.tracks);
		arrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);
		arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);

		window = new PopupWindow(context);
		window.setContentView(rootView);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is needed for a touch outside the popup to dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		View item = inflater.inflate(R.layout.action_item, tracks, false);
		ImageView icon = (ImageView) item.findViewById(R.id.iv_icon);
		TextView title = (TextView) item.findViewById(R.id.tv_title);
		if (action.getIcon() != null) {
			icon.setImageDrawable(action.getIcon());
		} else {
			icon.setVisibility(View.GONE);
		}
		if (action.getTitle() != null) {
			title.setText(action.getTitle());
		} else {
			title.setVisibility(View.GONE);
		}
		final int pos = itemCount++;
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				if (listener != null) {
					listener.onItemClick(pos);
				}
			}
		});
		item.setFocusable(true);
		item.setClickable(true);
		tracks.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the centred animations exist, so any style other than 3 keeps the window's default
	 * animation.
	 */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// Measured as shown below the anchor; both arrows are the same height either way.
		showArrow(false);
		rootView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int popupWidth = rootView.getMeasuredWidth();
		int popupHeight = rootView.getMeasuredHeight();

		boolean onTop = anchorRect.bottom + popupHeight > screenHeight;

		int x = anchorRect.centerX() - popupWidth / 2;
		if (x + popupWidth > screenWidth) {
			x = screenWidth - popupWidth;
		}
		if (x < 0) {
			x = 0;
		}
		int y = onTop ? Math.max(0, anchorRect.top - popupHeight) : anchorRect.bottom;

		showArrow(onTop);

		if (animStyle == ANIM_GROW_FROM_CENTER) {
			window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
		}

		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * The arrow points at the anchor: up when the popup is below it, down when above.
	 */
	private void showArrow(boolean onTop) {
		if (arrowUp != null) {
			arrowUp.setVisibility(onTop ? View.GONE : View.VISIBLE);
		}
		if (arrowDown != null) {
			arrowDown.setVisibility(onTop ? View.VISIBLE : View.GONE);
		}
	}

	public interface OnActionItemClickListener {
		public void onItemClick(int pos);
	}
}

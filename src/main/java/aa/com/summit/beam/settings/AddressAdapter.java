/*
 * Builds the sliding settings panels and keeps them on a stack of SettingsHierarchyEntry objects
 * that every controller in a tree shares when SettingsHelper.createControllers builds them. A
 * subclass inflates a panel and calls createListView to set its ids, width, listeners and adapter.
 * It then calls animateIn to attach the panel and slide it in, and pushMenu to record it on the
 * stack and make itself the navigator's current helper. goBack and popMenus unwind the stack with
 * reverse animations, and SlideOutListener removes each view once its animation ends. Stack depth
 * drives view ids, layout widths and which view each animation moves. Controllers are linked into
 * a tree through childControllers and parentController.
 */
package aa.com.summit.beam.settings;

import aa.com.summit.beam.adapter.SettingsForwardAdapter;
import aa.com.summit.beam.adapter.SettingsRowAdapter;
import aa.com.summit.beam.controllers.KeyboardController;
import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.models.SettingsHierarchyItem;
import aa.com.summit.beam.viewhelper.BlockableHorizontalScrollView;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DeviceTypeResolver;
import com.meldevo.beam.views.ProfileSettingsFragment;
import com.meldevo.beam.views.SettingsHierarchyEntry;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.Stack;

public abstract class AddressAdapter implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	String logTag = "SettingsParentController";

	protected ProfileSettingsController navigator;
	/**
	 * Raw list of child controllers; a child's position here is the INDEX constant that
	 * SettingsHelper uses to look it up again.
	 */
	protected ArrayList childControllers;
	/**
	 * Null for the root controller; goBack uses that null to keep the root as the navigator's
	 * current helper.
	 */
	protected AddressAdapter parentController;
	protected Activity activity;
	protected ProfileSettingsFragment contentPanel;
	protected ViewGroup contentLayout;
	protected LinearLayout panelContainer;
	protected BlockableHorizontalScrollView scrollView;
	protected View menuView;
	/**
	 * Row view last clicked in this controller's list, set by onItemClick; a child's pushMenu
	 * tints it and the child's goBack restores its selector background.
	 */
	protected View contentView;
	/**
	 * Top entry is the innermost open panel; size() is the current depth and feeds view ids,
	 * layout widths and animation targets.
	 */
	protected Stack viewStack;
	/**
	 * Set by SubMenuController.showSubMenu after it starts a pop, so that the following slide-in
	 * waits 550 ms instead of 150 ms; animateIn clears it after one use.
	 */
	protected boolean delayNextAnimation;
	protected DeviceType deviceType;

	public AddressAdapter(ProfileSettingsController navigator,
			Activity pActivity, ProfileSettingsFragment pContentPanel,
			ViewGroup pContentLayout, Stack pViewStack,
			BlockableHorizontalScrollView pScrollView,
			LinearLayout pPanelContainer) {
		childControllers = new ArrayList();
		delayNextAnimation = false;
		this.navigator = navigator;
		activity = pActivity;
		contentPanel = pContentPanel;
		panelContainer = pPanelContainer;
		contentLayout = pContentLayout;
		scrollView = pScrollView;
		viewStack = pViewStack;

		// Resolved once per controller; TABLET_LAND selects the side-by-side panel layout, and
		// every other type uses full-width panels that slide over each other.
		deviceType = DeviceTypeResolver.getDeviceType((Context) pActivity);
	}

	/**
	 * ArrayList.add(index, ...) throws IndexOutOfBoundsException when index > size(), so children
	 * must be added in ascending index order with no gaps.
	 */
	public void addChildController(int index, AddressAdapter controller) {
		childControllers.add(index, controller);
	}

	public ArrayList getChildControllers() {
		return childControllers;
	}

	public AddressAdapter getParentController() {
		return parentController;
	}

	public void setParentController(AddressAdapter controller) {
		parentController = controller;
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * Prepares an inflated panel for display before it is pushed and returns its list; menuItem
	 * must be non-null because its title and level are read.
	 */
	protected ListView createListView(View view, SettingsHierarchyItem menuItem, ArrayList customMenuItems) {
		ListView listView = (ListView) view.findViewById(R.id.sub_menu_list);
		TextView titleView = (TextView) view.findViewById(R.id.sub_menu_title);

		// Ids come from the depth before the push, e.g. with two entries on the stack the panel
		// gets id 102 and its list id 202; animateIn anchors the next tablet panel to the panel
		// id, and RingtoneController hands the list id to the content panel.
		view.setId(viewStack.size() + 100);
		listView.setId(viewStack.size() + 200);

		// The cast requires the panel to carry RelativeLayout params; landscape tablets use a
		// fixed sub-menu width so panels can sit side by side, while other devices fill the width.
		if (deviceType == DeviceType.TABLET_LAND) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			params.width = activity.getResources().getDimensionPixelSize(R.dimen.profile_settings_sub_menu_width);
			view.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			view.setLayoutParams(params);
		}

		titleView.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// With null customMenuItems the list is left without an adapter.
		if(customMenuItems != null) {
			ListAdapter adapter ;
			// The adapter is chosen by comparing the item's display title with the localized
			// call-forwarding string; any other title gets the generic row adapter.
			if(menuItem.title.equals(activity.getString(R.string.settings_call_forwarding))){
				adapter=new SettingsForwardAdapter(activity, customMenuItems, navigator);

			}
			else {
				adapter=new SettingsRowAdapter(activity, customMenuItems, navigator);

			}
			listView.setAdapter(adapter);
		}

		// The left shadow only separates panels placed side by side, so it shows on landscape
		// tablets for non-root items (level > 0) and is hidden otherwise.
		if (deviceType == DeviceType.TABLET_LAND && menuItem.level > 0) {
			view.findViewById(R.id.left_shadow).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.left_shadow).setVisibility(View.GONE);
		}

		titleView.setText(menuItem.title);

		return listView;
	}

	/**
	 * Attaches newMenu to contentLayout and slides it in; it must run before pushMenu, because it
	 * reads the stack size and peeks the previous top panel.
	 */
	protected void animateIn(View newMenu, SettingsHierarchyItem menuItem,
			boolean skipAnimation, boolean hitRow) {
		if (deviceType == DeviceType.TABLET_LAND) {
			// On landscape tablets the new panel is laid out to the right of the current top
			// panel, found by the id that createListView gave it.
			if (viewStack.size() > 0) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newMenu.getLayoutParams();
				params.addRule(RelativeLayout.RIGHT_OF, ((SettingsHierarchyEntry) viewStack.peek()).view.getId());
				newMenu.setLayoutParams(params);
			}
		}

		if (scrollView != null && scrollView.getVisibility() != View.VISIBLE) {
			scrollView.setVisibility(View.VISIBLE);
		}

		if (deviceType == DeviceType.TABLET_LAND) {
			// Index 0 draws the tablet panel beneath the panels already shown, so it slides out
			// from behind them.
			contentLayout.addView(newMenu, 0);
		} else {
			contentLayout.addView(newMenu);
		}

		// With no animation no SlideInListener runs, so there is no scroll, no dirty flag and no
		// loadSettingsList call.
		if (skipAnimation) {
			newMenu.setVisibility(View.VISIBLE);
		} else {
			// Offset is the panel container's width. On phones the new panel moves in from +offset
			// while the previous top panel, or panelContainer when the stack is empty, moves out
			// to -offset; tablets slide only the new panel in from -offset.
			final int offset = panelContainer.getWidth();
			AnimatorSet animation = new AnimatorSet();

			ObjectAnimator objectAnimator;

			if (deviceType != DeviceType.TABLET_LAND) {
				objectAnimator = ObjectAnimator.ofFloat(newMenu, "translationX", new float[] { offset, 0f });

				ObjectAnimator moveAnimator;

				if (viewStack.size() > 0) {
					moveAnimator = ObjectAnimator.ofFloat(((SettingsHierarchyEntry) viewStack.peek()).view, "translationX", new float[] { 0, -offset });
					animation.playTogether(objectAnimator, moveAnimator);
				} else {
					moveAnimator = ObjectAnimator.ofFloat(panelContainer, "translationX", new float[] { 0, -offset });
					animation.playTogether(objectAnimator, moveAnimator);
				}
			} else {
				objectAnimator = ObjectAnimator.ofFloat(newMenu, "translationX", new float[] { -offset, 0f });
				animation.play(objectAnimator);
			}
			// The defaults are a 150 ms delay and 350 ms duration; after a pop the 550 ms delay
			// replaces the 150 ms one so the 350 ms pop can finish first.
			animation.setStartDelay(150);
			animation.setDuration(350);
			animation.setInterpolator(new DecelerateInterpolator());

			if (delayNextAnimation) {
				animation.setStartDelay(550);
				delayNextAnimation = false;
			}
			// The listener is attached to newMenu's animator rather than to the set, so its start
			// and end callbacks follow the incoming panel.
			objectAnimator.addListener(new SlideInListener(this, newMenu, offset, hitRow, menuItem));
			if (scrollView != null) {
				// Widens contentLayout when the panels no longer fit the scroll view and adds 200
				// ms to the delay. Example: offset 400, depth 2, measured width 1000 gives 1200 >
				// 1000, so the width becomes 1200 and the delay 150 becomes 350.
				if ((1 + viewStack.size()) * offset > scrollView.getMeasuredWidth()) {
					ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
					params.width = (viewStack.size() + 1) * offset;
					contentLayout.setLayoutParams(params);
					animation.setStartDelay(200 + animation.getStartDelay());
				}
			}
			animation.start();
		}
	}

	/**
	 * Pops entries until the stack size equals level and plays one animator set per popped panel,
	 * all at once. Example: size 3, level 1 gives two sets. A level above the size gives a
	 * negative array length and throws.
	 */
	public void popMenus(int level) {
		AnimatorSet parent = new AnimatorSet();
		final int scrollWidth = panelContainer.getWidth();
		int levels = viewStack.size();

		int idx = 0;
		AnimatorSet[] setArray = new AnimatorSet[levels - level];

		while (levels > level) {
			SettingsHierarchyEntry entry = (SettingsHierarchyEntry) viewStack.pop();
			AnimatorSet set = new AnimatorSet();

			// Phones slide the popped panel right by the container width and bring back the panel
			// now on top, or panelContainer once the stack is empty, from -scrollWidth to 0.
			if (deviceType != DeviceType.TABLET_LAND) {
				if (viewStack.size() > 0) {
					set.playTogether(ObjectAnimator.ofFloat(entry.view, "translationX", new float[] { 0f, scrollWidth }),
							ObjectAnimator.ofFloat(((SettingsHierarchyEntry) viewStack.peek()).view, "translationX", new float[] { -scrollWidth, 0f }));
				} else {
					set.playTogether(ObjectAnimator.ofFloat(entry.view, "translationX", new float[] { 0f, scrollWidth }),
							ObjectAnimator.ofFloat(panelContainer, "translationX", new float[] { -scrollWidth, 0f }));
				}
			} else {
				// The tablet slide distance scales with the levels still to pop at that moment;
				// with size 3 and level 1 the first popped panel moves -2w and the second -1w.
				set.play(ObjectAnimator.ofFloat(entry.view, "translationX", new float[] { 0f, -scrollWidth * (levels - level) }));
			}
			// View removal and scroll-back wait for SlideOutListener, so the entry is gone from
			// the stack before its view leaves the layout.
			set.addListener(new SlideOutListener(this, entry, scrollWidth));
			setArray[idx] = set;
			levels--;
			idx++;
		}

		// The parent's duration and interpolator are applied to every child set played through it.
		parent.setDuration(350);
		parent.setInterpolator(new DecelerateInterpolator());
		parent.playTogether(setArray);
		parent.addListener(new SettingsAnimationEndListener(this));
		parent.start();
	}

	/**
	 * Records the panel after animateIn, makes this controller the navigator's current helper, and
	 * tints the parent's last clicked row to the pressed color while this panel is open.
	 */
	protected void pushMenu(View menu, SettingsHierarchyItem item, ListView listView) {
		SettingsHierarchyEntry entry = new SettingsHierarchyEntry();
		entry.view = menu;
		entry.listView = listView;
		entry.item = item;
		viewStack.push(entry);
		navigator.setSettingsHelper(this);
		if (getParentController() != null && getParentController().getContentView() != null) {
			getParentController().getContentView().setBackgroundColor(activity.getResources().getColor(R.color.menu_list_pressed));
		}
	}

	/**
	 * Returns true whenever any panel is open, even when the pop is skipped. It restores the
	 * parent row's selector, hides any open keyboard, pops one level and hands the current-helper
	 * role to the parent, or keeps it on a root controller.
	 */
	public boolean goBack() {
		boolean goBack = false;

		if (viewStack.size() > 0) {

			if (getParentController() != null && getParentController().getContentView() != null) {
				// The getDrawable overload that takes a Theme exists only from API 21; older
				// devices use the single-argument form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getParentController().getContentView().setBackground(activity.getResources().getDrawable(R.drawable.aa_menu_list_white_selector, null));
				} else {
					getParentController().getContentView().setBackground(activity.getResources().getDrawable(R.drawable.aa_menu_list_white_selector));
				}
			}

			View focusedView = KeyboardController.getInstance().getFocusView();
			if (focusedView != null)
				KeyboardController.getInstance().hideKeyboard(activity, focusedView);

			// SlideInListener keeps the panel dirty while a slide-in runs, so a back press during
			// the slide pops nothing but still returns true and switches the helper.
			if (!contentPanel.isDirty()) {
				popMenus(viewStack.size() - 1);
			}
			goBack = true;

			if (getParentController() == null) {
				navigator.setSettingsHelper(this);
			} else {
				navigator.setSettingsHelper(getParentController());
			}
		}
		return goBack;
	}

	@Override
	public void onClick(View clickedView) {
		if (clickedView.getId() == R.id.sub_menu_title) {
			contentPanel.isControllerReady();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		// Storing the clicked row lets pushMenu and goBack of the child panel highlight and reset
		// it; subclasses call this first.
		setContentView(view);
	}

	/**
	 * The Handler binds to the calling thread's Looper, so this must run on a thread that has one
	 * (normally the main thread); the notifier is posted after delay milliseconds.
	 */
	public void scheduleDelayed(int delay) {
		Handler handler = new Handler();
		handler.postDelayed(new DelayedAdapterNotifier(this), delay);
	}
}

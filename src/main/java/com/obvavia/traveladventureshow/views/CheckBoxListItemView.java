/*
 * Draws one filter row that works either as a two-state checkbox or as a three-state radio,
 * depending on which initialize overload is called. Each overload looks up the row's image and
 * label by id, so it must run after the layout's children exist. It then sets a click listener
 * that advances the state, redraws the icon and reports the row's id to the delegate. Both modes
 * share a touch listener that greys the row while it is pressed.
 */
package com.obvavia.traveladventureshow.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.traveladventureshow.R;
import com.obvavia.traveladventureshow.models.FilterObject;
import com.obvavia.traveladventureshow.util.FileUtils;

@SuppressWarnings("unused")
public class CheckBoxListItemView extends RelativeLayout {
	/**
	 * Radio states. INT is drawn with the "all" icon and can only be set from outside, because
	 * clicks move it to ON and then only switch between ON and OFF.
	 */
	public static final int RADIO_STATE_ON = 1101;
	public static final int RADIO_STATE_OFF = 1102;
	public static final int RADIO_STATE_INT = 1103;

	public interface OnCheckboxListener {
		void checkboxClicked(CheckBoxListItemView view, Integer databaseId);
	}

	private OnCheckboxListener mDelegate;
	private Integer mId;
	private String mSkinPath;
	/**
	 * Used only in checkbox mode; it is unboxed in toggleCheckMark, so a null isSelected throws
	 * there.
	 */
	private Boolean mIsChecked;
	private int mRadioState;
	private FilterObject mFilterObject;
	private boolean mInBounds;
	private Rect mRect;

	// UI Values
	private ImageView mCheckBoxImageView;
	private TextView mLabel;
	private Context mContext;

	public CheckBoxListItemView(Context context, AttributeSet attrs,
	                            int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setBackgroundColor(Color.WHITE);
	}

	public CheckBoxListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setBackgroundColor(Color.WHITE);
	}

	public CheckBoxListItemView(Context context) {
		super(context);
		mContext = context;
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * This method accepts the initial value for the checkbox item.
	 */
	public void initialize(OnCheckboxListener delegate, Integer id,
	                       String skinPath, Boolean isSelected, String label,
	                       Boolean showDivideLines) {
		mDelegate = delegate;
		mId = id;
		mSkinPath = skinPath;
		mIsChecked = isSelected;

		mCheckBoxImageView = this
				.findViewById(R.id.checkbox_image);
		mLabel = this.findViewById(R.id.item_name_textview);

		// The "off" icon is drawn first, and toggleCheckMark below then redraws it to match
		// isSelected.
		mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_check_off.png"));
		mLabel.setText(label);

		if (showDivideLines) {
			turnOnDivideLines();
		}

		registerListeners();
		toggleCheckMark();
	}

	public void initialize(OnCheckboxListener delegate, Integer id,
	                       String skinPath, int radioState, String label,
	                       Boolean showDivideLines) {
		mDelegate = delegate;
		mId = id;
		mSkinPath = skinPath;
		mRadioState = radioState;

		mCheckBoxImageView = this
				.findViewById(R.id.checkbox_image);
		mLabel = this.findViewById(R.id.item_name_textview);

		mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_radio_off.png"));
		mLabel.setText(label);

		if (showDivideLines) {
			turnOnDivideLines();
		}

		registerFeedListeners();
		toggleFeedRadioButton(radioState);
	}

	private void registerFeedListeners() {
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Advance the radio state
				if (mRadioState == RADIO_STATE_INT) {
					// INT and OFF both go to ON, and ON goes to OFF. For example, INT goes to ON
					// on the first click, then to OFF, then back to ON.
					setRadioState(RADIO_STATE_ON);
				} else if (mRadioState == RADIO_STATE_OFF) {
					setRadioState(RADIO_STATE_ON);
				} else if (mRadioState == RADIO_STATE_ON) {
					setRadioState(RADIO_STATE_OFF);
				}

				// State is changed before the icon is redrawn and before the delegate is called,
				// so the delegate's isChecked or getRadioState already returns the new value.
				toggleFeedRadioButton(mRadioState); // The radioState is
				// already set
				if (mDelegate != null)
					mDelegate.checkboxClicked(
							(CheckBoxListItemView) v, mId);
			}
		});
		setTouchListener();
	}

	private void registerListeners() {
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle the checked state
				if (mIsChecked) {
					setCheckedState(false);
				} else {
					setCheckedState(true);
				}

				toggleCheckMark(); // mIsChecked value is already set
				if (mDelegate != null)
					mDelegate.checkboxClicked(
							(CheckBoxListItemView) v, mId);
			}
		});
		setTouchListener();
	}

	@SuppressLint("ClickableViewAccessibility")
	public void setTouchListener() {
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// The bounds are in parent coordinates, so the MOVE branch below adds the
					// view's left and top to the local touch point before testing it.
					mRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
					mInBounds = true;
					setBackgroundColor(Color.LTGRAY);
				} else if (action == MotionEvent.ACTION_UP) {
					setBackgroundColor(Color.WHITE);
				} else if (action == MotionEvent.ACTION_CANCEL) {
					setBackgroundColor(Color.WHITE);
				} else if (action == MotionEvent.ACTION_MOVE) {
					if (!mRect.contains(v.getLeft()
									+ (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						mInBounds = false;
						setBackgroundColor(Color.WHITE);
					}
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// on release.
				return false;
			}
		});
	}

	/**
	 * Any value other than the three radio constants leaves the icon unchanged.
	 */
	public void toggleFeedRadioButton(int switchType) {
		switch (switchType) {
			case RADIO_STATE_ON:
				mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_radio_on.png"));
				break;
			case CheckBoxListItemView.RADIO_STATE_OFF:
				mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_radio_off.png"));
				break;
			case CheckBoxListItemView.RADIO_STATE_INT:
				mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_radio_all.png"));
				break;
		}
		this.invalidate();
	}

	public void toggleCheckMark() {
		if (!mIsChecked) {
			mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_check_off.png"));
		} else {
			mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_check_on.png"));
		}
		this.invalidate();
	}

	@SuppressWarnings("ConstantConditions")
	private void turnOnDivideLines() {
		findViewById(R.id.divide_line).setVisibility(View.VISIBLE);
	}

	public void setFilterObject(FilterObject f) {
		mFilterObject = f;
	}

	public FilterObject getFilterObject() {
		return mFilterObject;
	}

	public Boolean isChecked() {
		return mIsChecked;
	}

	/**
	 * Stores the value only, without redrawing. Call toggleCheckMark afterwards to update the
	 * icon; setRadioState likewise needs toggleFeedRadioButton.
	 */
	public void setCheckedState(Boolean state) {
		mIsChecked = state;
	}

	public int getRadioState() {
		return mRadioState;
	}

	public void setRadioState(int state) {
		mRadioState = state;
	}

	public String getLabel() {
		// Returns an empty string before initialize has found the label view.
		return mLabel != null ? mLabel.getText().toString() : "";
	}

	public void setLabel(String str) {
		if (mLabel != null) {
			mLabel.setText(str);
		}
	}
}

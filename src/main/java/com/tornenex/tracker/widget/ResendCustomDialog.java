package com.tornenex.tracker.widget;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tornenex.c01tracker.R;

/**
 * The choices for resending a failed voice chat (string resource ids, from setList) under a
 * "Resend" title. Tapping one tells the listener its position; the listener closes the dialog.
 */
public class ResendCustomDialog extends Dialog {
	private ListView mListView;
	private ResendCustomItemOnClickListener mListener;

	public ResendCustomDialog(Context context) {
		super(context, R.style.add_dialog);
		setContentView(R.layout.custom_resend_dialog);
		mListView = (ListView) findViewById(R.id.item_dialog_list_lv);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlike CustomDialog, the tap does not dismiss. Without a listener that
				// dismisses, the dialog stays open.
				if (mListener != null) {
					mListener.itemOnClick(position);
				}
			}
		});
	}

	/**
	 * Each entry must be a string resource id. The position in itemOnClick is the index in this
	 * list.
	 */
	public void setList(List<Integer> list) {
		List<String> texts = new ArrayList<String>();
		for (Integer resId : list) {
			texts.add(getContext().getString(resId));
		}
		mListView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.custom_dialog_item,
				R.id.item, texts));
	}

	public void setItemOnClickListener(ResendCustomItemOnClickListener listener) {
		mListener = listener;
	}

	public interface ResendCustomItemOnClickListener {
		void itemOnClick(int itemPosition);
	}
}

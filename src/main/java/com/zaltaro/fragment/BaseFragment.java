/*
 * Fragment base offering three things: a progress dialog tied to a running request, a way to close
 * the hosting activity, and a listener for switching away from a fragment.
 */
package com.zaltaro.fragment;

import android.support.v4.app.Fragment;

import com.zaltaro.common.CustomDialog;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;

/**
 * Base of the SDK's fragments: the progress dialog and closing the host.
 */
public class BaseFragment extends Fragment {

	private CustomDialog dialog;

	public interface OnSwitchListener {
		void onSwitch(Fragment from);
	}

	/**
	 * Needs an attached fragment, since getActivity() supplies both the context and the package
	 * name.
	 */
	public void showProgress(String msg, boolean cancelable, ApiAsyncTask task) {
		dialog = new CustomDialog(getActivity(), Utils.getResourceIdByName(getActivity().getPackageName(), "style",
				"MyDialog"), msg, task);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public void disProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void exit() {
		getActivity().finish();
	}
}

/*
 * Gives subclass fragments shared helpers for filling a title view, revealing a back view, and
 * showing or cancelling two kinds of loading dialog: a regular one and a full-screen one. Each
 * dialog kind is held in its own field. A show call replaces whatever that field held, and the
 * matching cancel call closes the dialog and forgets it. Subclasses call show before starting work
 * and cancel when it ends, as the driver list does around its network request.
 */
package com.dramevik.agent.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevik.agent.R;
import com.dramevik.truck.view.CustomTruckDialog;
import com.dramevik.truck.view.MyCustomProgressDlg;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseFragment extends Fragment {

    public ImageLoader imageLoader = ImageLoader.getInstance();
    private CustomTruckDialog mFullScreenDialog;
    private TextView mTitle;
    private RelativeLayout mBackView;
    private View.OnClickListener mBacklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };
    private MyCustomProgressDlg progressDialog;

    /**
     * Looks up R.id.title inside the given root on every call, so the root passed in must contain
     * that id.
     */
    public void setTitle(View view, String title) {
        mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setText(title);
    }

    public void ShowBackView(View view) {
        mBackView = (RelativeLayout) view.findViewById(R.id.back_view);
        mBackView.setVisibility(View.VISIBLE);
        mBackView.setOnClickListener(mBacklistener);
    }

    /**
     * Does nothing while the host activity is finishing. Otherwise it cancels the dialog only if
     * it is showing and then clears the field, so a dialog that was created but is not showing
     * stays referenced.
     */
    public void cancelProgressDialog() {
        if (getActivity().isFinishing())
            return;

        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }

    }

    public void showProgressDialog() {
        showProgressDialog("正在加载数据，请稍候...");
    }

    public void showProgressDialog(String msg) {

        // Dismissing first keeps a second show call from leaving the earlier dialog on screen with
        // no field pointing at it.
        if (progressDialog != null) {

            progressDialog.dismiss();
        }

        progressDialog = MyCustomProgressDlg.createDialog(getActivity());

        if (progressDialog != null) {
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    public void showFullScreenProgressDialog() {
        showFullScreenProgressDialog("正在加载数据，请稍候...");
    }

    public void showFullScreenProgressDialog(String msg) {
        if (mFullScreenDialog != null) {
            mFullScreenDialog.dismiss();
        }

        mFullScreenDialog = CustomTruckDialog.createDialog(getActivity());
        // If createDialog returns null, nothing is shown and the field stays null, so the later
        // cancel call has nothing to close.
        if (mFullScreenDialog != null) {
            mFullScreenDialog.setMessage(msg);
            mFullScreenDialog.show();
        }
    }

    public void cancelFullScreenProgressDialog() {

        if (getActivity().isFinishing())
            return;

        if ((mFullScreenDialog != null) && mFullScreenDialog.isShowing()) {
            mFullScreenDialog.cancel();
            mFullScreenDialog = null;
        }

    }
}

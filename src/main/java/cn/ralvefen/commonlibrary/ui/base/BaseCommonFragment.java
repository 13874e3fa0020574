package cn.ralvefen.commonlibrary.ui.base;

import android.app.Fragment;

/**
 * Base of the app's fragments.
 */
public abstract class BaseCommonFragment extends Fragment {
}

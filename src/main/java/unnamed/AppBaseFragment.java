package unnamed;

import androidx.fragment.app.Fragment;

/** Base of the app's settings screens: androidx Fragment, whose hooks the screens override. */
public class AppBaseFragment extends Fragment {
}

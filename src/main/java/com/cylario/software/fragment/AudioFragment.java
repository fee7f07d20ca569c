/*
 * Support-library Fragment with no members, adding no view or behavior.
 */
package com.cylario.software.fragment;

import android.support.v4.app.Fragment;

public class AudioFragment extends Fragment{	
	
}

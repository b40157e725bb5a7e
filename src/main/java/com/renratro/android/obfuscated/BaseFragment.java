package com.renratro.android.obfuscated;

import androidx.fragment.app.Fragment;

/** The base of the app's Kotlin screens' fragments. */
public class BaseFragment extends Fragment
{
}

/*
 * Each page is made by newInstance with a section index kept in its arguments. onCreateView
 * inflates the layout and fills the title and message from two string arrays at that index.
 */
package com.renratro.android.obfuscated;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renratro.android.mediabackup.vault.R;

/** One onboarding section of the welcome screen: its title and message. */
public class WelcomeFragment extends Fragment
{
    /**
     * Key under which the section index is stored and read back.
     */
    private static final String ARG_SECTION = "section";

    public static WelcomeFragment newInstance(int sectionIndex)
    {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION, sectionIndex);
        // The arguments bundle is restored when the system recreates the fragment, so the index
        // outlives a recreation where a plain field would not.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        // requireArguments throws if the fragment was made without newInstance. The index must lie
        // within both arrays, or the lookups throw.
        int section = requireArguments().getInt(ARG_SECTION);
        ((TextView) view.findViewById(R.id.welcome_fragment_title)).setText(getResources().getStringArray(R.array.welcome_section_titles)[section]);
        ((TextView) view.findViewById(R.id.welcome_fragment_message)).setText(getResources().getStringArray(R.array.welcome_section_messages)[section]);
        return view;
    }
}

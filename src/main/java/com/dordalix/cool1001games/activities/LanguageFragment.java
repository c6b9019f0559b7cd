/*
 * Lets the user pick an interface language from a three-column grid of flags and stores the choice
 * on the hosting MainActivity. When the page becomes visible it loads the saved code and ID.
 * Tapping a flag updates a pending choice and its check mark. The OK button, or the activity's
 * back handling through saveLanguage, then saves that choice, and both return to the grid page.
 */
package com.dordalix.cool1001games.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordalix.cool1001games.R;
import com.dordalix.cool1001games.adapters.LanguageAdapter;

public class LanguageFragment extends Fragment {

    /**
     * A flag's position in the table doubles as the language ID the activity stores.
     */
    private static final int EN = 0;
    private static final int PT = 1;
    private static final int DE = 2;
    private static final int TR = 3;
    private static final int ES = 4;
    private static final int PL = 5;
    private static final int FR = 6;
    private static final int IT = 7;
    private static final int NL = 8;

    /**
     * Order must match the ID constants above; GridFragment indexes this table with the stored ID
     * to show the current flag.
     */
    static final Integer[] flags = {
            R.mipmap.lang_en,
            R.mipmap.lang_pt,
            R.mipmap.lang_de,
            R.mipmap.lang_tr,
            R.mipmap.lang_es,
            R.mipmap.lang_pl,
            R.mipmap.lang_fr,
            R.mipmap.lang_it,
            R.mipmap.lang_nl
    };

    private MainActivity mActivity;
    /**
     * Until a flag is tapped, OK or saveLanguage stores the choice stored when the page was shown.
     */
    private String selectedLanguage = "en";
    private int selectedLanguageID = EN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_language, container, false);

        mActivity = (MainActivity) getActivity();

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Reassigned here as well, and the pending choice is reloaded from the activity each
            // time the page is shown, discarding any unsaved tap from an earlier visit.
            mActivity = (MainActivity) getActivity();
            selectedLanguage = mActivity.getLanguage();
            selectedLanguageID = mActivity.getLanguageSelectedID();

            RecyclerView flagList = getView().findViewById(R.id.flags);
            flagList.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
            flagList.setLayoutManager(layoutManager);
            LanguageAdapter adapter = new LanguageAdapter(flags);
            // Each tap replaces the pending choice; nothing is saved until OK or back.
            adapter.setOnItemClickListener(position -> {
                setLanguage(flagList, position);
            });
            flagList.setAdapter(adapter);

            Button btn = getView().findViewById(R.id.okbtn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.setLanguage(selectedLanguageID, selectedLanguage);
                    // Page 1 is the game grid.
                    mActivity.setViewPager(1);
                }
            });
        }
    }

    /**
     * Maps the tapped position to a language code, e.g. 4 gives "es". Any position outside 1 to 8
     * falls to "en", while selectedLanguageID still takes the raw position.
     */
    private void setLanguage(RecyclerView flagList, int positon) {
        String lang;

        switch(positon) {
            case PT:
                lang = "pt";
                break;
            case DE:
                lang = "de";
                break;
            case TR:
                lang = "tr";
                break;
            case ES:
                lang = "es";
                break;
            case PL:
                lang = "pl";
                break;
            case FR:
                lang = "fr";
                break;
            case IT:
                lang = "it";
                break;
            case NL:
                lang = "nl";
                break;
            case EN:
            default:
                lang = "en";
                break;
        }

        selectedLanguage = lang;
        selectedLanguageID = positon;

        // Only attached children are visited. The check is shown on the child whose index equals
        // the position and hidden on all the others.
        for (int i = 0; i < flagList.getChildCount(); i++) {
            RelativeLayout l = (RelativeLayout) flagList.getChildAt(i);
            ImageView img = l.findViewById(R.id.check);
            if (positon == i) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by MainActivity when back is pressed on the language page.
     */
    public void saveLanguage() {
        mActivity.setLanguage(selectedLanguageID, selectedLanguage);
    }
}

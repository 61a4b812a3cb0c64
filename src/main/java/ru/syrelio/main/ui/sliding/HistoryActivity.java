package ru.syrelio.main.ui.sliding;

import android.os.Bundle;

import ru.syrelio.main.R;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.ui.extend.PlaceholderFragment;
import ru.syrelio.main.ui.fragments.HistoryFragment;

public class HistoryActivity extends BaseActivity {

    @Override
    public int getScreenId() {
        return Screen.HISTORY;
    }

    public HistoryActivity() {
        super(R.string.cb_section_history, PlaceholderFragment.SECTION_HISTORY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new HistoryFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment).commit();
    }
}

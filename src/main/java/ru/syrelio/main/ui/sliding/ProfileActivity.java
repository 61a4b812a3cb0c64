package ru.syrelio.main.ui.sliding;

import android.os.Bundle;

import ru.syrelio.main.R;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.ui.extend.PlaceholderFragment;
import ru.syrelio.main.ui.fragments.ProfileFragment;

public class ProfileActivity extends BaseActivity {

    @Override
    public int getScreenId() {
        return Screen.PROFILE;
    }

    public ProfileActivity() {
        super(R.string.cb_section_profile, PlaceholderFragment.SECTION_PROFILE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new ProfileFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment).commit();
    }
}

/*
 * Shows the FAQ in a FAQFragment placed after the base setup and stored in fragment, which makes
 * it the receiver of forwarded clicks and results.
 */
package ru.syrelio.main.ui.sliding;

import android.os.Bundle;

import ru.syrelio.main.R;
import ru.syrelio.main.ui.extend.PlaceholderFragment;
import ru.syrelio.main.ui.fragments.FAQFragment;

public class HelpActivity extends BaseActivity {

    public HelpActivity() {
        super(R.string.cb_section_faq, PlaceholderFragment.SECTION_FAQ);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new FAQFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment).commit();

    }
}

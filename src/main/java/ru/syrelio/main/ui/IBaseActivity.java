/*
 * Declares the screen id that BaseUIActivity uses to look up that screen's tip.
 */
package ru.syrelio.main.ui;

public interface IBaseActivity {
	public int getScreenId();
}

/*
 * Supplies TimeTask with hint text; an empty string means show nothing.
 */
package ru.syrelio.main.ui;

public interface ITimeActivity {
	public String getMessage();
}

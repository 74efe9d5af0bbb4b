/*
 * Plays the crossword feature of MainActivity. It opens the puzzle list from the home banners,
 * loads a puzzle from the test server and checks its 3 by 3 grid, clue toasts, word highlighting,
 * typing, backspace and Show all. Cells are read through crossword.gridview.viewList[x][y], and
 * highlighting through the drawable each cell's background was created from. cells() writes each
 * cell as its x then its y, so "10" means x 1, y 0. Show all reveals rows AMP, R block I, and CAN,
 * which give AMP and CAN across and ARC and PIN down. The puzzle runs a timer, so stopTimer
 * cancels it after each test.
 */
package com.belvoria.psd.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belvoria.psd.AppTest;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The crossword list, a puzzle's grid, playing it and Show all. */
public class CrosswordTest extends AppTest {

    /**
     * The opened puzzle's fragment, kept for reaching its grid and timer and for stopTimer.
     */
    private Crossword crossword;
    private ListView puzzles;

    @After
    public void stopTimer() {
        // Show all sets the timer to null, and the stringifySecondCount test never opens a puzzle,
        // which is why both checks are needed.
        if (crossword != null && crossword.timer != null) crossword.timer.cancel();
    }

    /** From the start, taps the crossword banner, then the puzzle at the position. */
    private MainActivity openPuzzle(int position) {
        MainActivity main = startApp();
        RecyclerView banners = main.findViewById(R.id.recyclerView);
        // Adapter position 3 of the banner list is the crossword banner.
        View banner = banners.findViewHolderForAdapterPosition(3).itemView;
        float x = banner.getX() + banner.getWidth() / 2f, y = banner.getY() + banner.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, reach the RecyclerView as a tap on the
        // banner's centre.
        banners.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        awaitRequest("getPuzzles", 1);
        puzzles = page(main).getView().findViewById(R.id.listView);
        // The position chooses the puzzle; position 0 sends "quick-1" as the file of the getPuzzle
        // request.
        puzzles.performItemClick(null, position, 0);
        awaitRequest("getPuzzle", 1);
        crossword = (Crossword) page(main);
        return main;
    }

    private GridItem cell(int x, int y) {
        return crossword.gridview.viewList[x][y];
    }

    private void tap(int x, int y) {
        cell(x, y).button.performClick();
    }

    private static void backspace(GridItem cell) {
        cell.text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /** Commits the letter through the focused cell's InputConnection, as an on-screen keyboard does. */
    private static void commit(MainActivity main, String letter) {
        // Types into whichever view holds focus, which is the cell the previous tap or letter
        // moved to; newCursorPosition 1 puts the cursor after the letter.
        main.getWindow().getDecorView().findFocus().onCreateInputConnection(new EditorInfo()).commitText(letter, 1);
    }

    /** The cells, as "xy", whose background is the drawable: darkblue the cell being filled, lightblue its word. */
    private String cells(int drawable) {
        StringBuilder cells = new StringBuilder();
        // Scans row by row, so a word's cells are listed in reading order, as in "10 20".
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 3; x++)
                if (shadowOf(cell(x, y).gridView.getBackground()).getCreatedFromResId() == drawable)
                    cells.append(x).append(y).append(' ');
        // Trimming drops the final space; an empty string means no cell has that background.
        return cells.toString().trim();
    }

    @Test
    public void aPuzzleFromTheListIsPlayedAndShownAll() {
        MainActivity main = openPuzzle(0);
        TextView name = puzzles.getAdapter().getView(1, null, puzzles).findViewById(R.id.title);
        assertEquals("Quick crossword 2", name.getText().toString());
        assertEquals("quick-1", server.last("getPuzzle").fields.get("file"));
        ViewGroup layout = main.findViewById(R.id.relativeLayout);
        // The layout's first child holds the nine cells of the 3 by 3 grid.
        assertEquals(9, ((ViewGroup) layout.getChildAt(0)).getChildCount());
        assertEquals("1", cell(0, 0).label.getText().toString());
        assertEquals("2", cell(2, 0).label.getText().toString());
        assertEquals("3", cell(0, 2).label.getText().toString());
        // The centre cell is the block, so its text field is gone.
        assertEquals(View.GONE, cell(1, 1).text.getVisibility());
        TextView time = main.findViewById(R.id.time);
        // Waits until the timer has ticked at least once; at that point the clock still reads
        // under a minute.
        idleUntil(() -> !time.getText().toString().equals("00:00:00"));
        assertTrue(time.getText().toString().startsWith("00:00:"));

        tap(0, 2);
        assertTrue(shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // A first tap on the bottom-left cell picks its across word, clue 3, and raises the soft
        // keyboard.
        assertEquals("3 Tin container", ShadowToast.getTextOfLatestToast());
        cell(0, 2).text.setText("x");
        // A typed letter is shown in upper case, and focus moves to the next cell of CAN.
        assertEquals("X", cell(0, 2).text.getText().toString());
        assertTrue(cell(1, 2).text.isFocused());

        main.findViewById(R.id.showAll).performClick();
        assertNull(crossword.timer);
        // Show all stops and clears the timer and removes all highlighting; the block cell's empty
        // text adds nothing to the answer string.
        assertEquals("", cells(R.drawable.darkblue) + cells(R.drawable.lightblue));
        String answers = "";
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 3; x++)
                answers += cell(x, y).text.getText();
        assertEquals("AMPRICAN", answers);
    }

    @Test
    public void aTapFindsTheWordThroughTheCellAndShowsItsClue() {
        openPuzzle(0);
        tap(0, 0);
        // A first tap on a cell that starts both an across and a down word picks the across word:
        // AMP is highlighted, with the tapped cell darkblue and its other two cells lightblue.
        assertEquals("1 Unit of current, for short", ShadowToast.getTextOfLatestToast());
        assertEquals("00", cells(R.drawable.darkblue));
        assertEquals("10 20", cells(R.drawable.lightblue));
        // Tapping the same cell again switches to the down word ARC.
        tap(0, 0);
        assertEquals("1 Discharge in a welder", ShadowToast.getTextOfLatestToast());
        assertEquals("01 02", cells(R.drawable.lightblue));
        // M's down run is M alone, no word: both taps fall back to the across word.
        tap(1, 0);
        tap(1, 0);
        assertEquals("1 Unit of current, for short", ShadowToast.getTextOfLatestToast());
        assertEquals("10", cells(R.drawable.darkblue));
        // As these taps pair them, direction true goes with the across word and false with the
        // down word.
        assertTrue(cell(1, 0).text.direction);
        // Cell 01 lies only in ARC, so a tap there picks the down word.
        tap(0, 1);
        assertEquals("1 Discharge in a welder", ShadowToast.getTextOfLatestToast());
        assertFalse(cell(0, 1).text.direction);
    }

    @Test
    public void typingMovesAlongTheWordAndBackspaceStepsBack() {
        MainActivity main = openPuzzle(0);
        tap(0, 0);
        // Each letter moves both focus and the darkblue highlight to the next cell of the across
        // word.
        commit(main, "A");
        assertEquals("10", cells(R.drawable.darkblue));
        assertTrue(cell(1, 0).text.isFocused());
        commit(main, "M");
        commit(main, "P");
        assertEquals("AMP", "" + cell(0, 0).text.getText() + cell(1, 0).text.getText() + cell(2, 0).text.getText());
        // At the grid's edge the last cell is left, unhighlighted.
        assertEquals("", cells(R.drawable.darkblue));
        // Backspace on a filled cell clears it and steps back one cell, which gets the highlight
        // and focus.
        backspace(cell(2, 0));
        assertEquals("", cell(2, 0).text.getText().toString());
        assertEquals("10", cells(R.drawable.darkblue));
        assertTrue(cell(1, 0).text.isFocused());
        backspace(cell(1, 0));
        // Backspace on the word's first cell leaves no darkblue cell, since there is no cell
        // before it.
        backspace(cell(0, 0));
        assertEquals("", cells(R.drawable.darkblue));

        // At a block (no word of these puzzles ends at one, so the directions are set): forward
        // stays, unhighlighted; back highlights the cell again.
        cell(1, 0).text.direction = false;
        cell(1, 0).text.setText("m");
        assertEquals("", cells(R.drawable.darkblue));
        cell(2, 1).text.direction = true;
        backspace(cell(2, 1));
        assertEquals("21", cells(R.drawable.darkblue));
    }

    @Test
    public void stringifySecondCountShowsHoursMinutesAndSeconds() {
        // Seconds are split into two-digit hours, minutes and seconds: 3725 is 1 h 2 min 5 s.
        // Hours do not wrap at 24, so 90000 gives 25:00:00.
        assertEquals("00:00:09", Crossword.stringifySecondCount(9));
        assertEquals("00:02:05", Crossword.stringifySecondCount(125));
        assertEquals("01:02:05", Crossword.stringifySecondCount(3725));
        assertEquals("25:00:00", Crossword.stringifySecondCount(90000));
    }
}

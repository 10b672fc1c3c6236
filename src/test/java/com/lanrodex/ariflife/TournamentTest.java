/*
 * Robolectric tests of the games tab in a tournament region: its division list with today's game
 * counts, and the scores screen a division opens, which switches between current and past games
 * and shares a tapped game through a chooser.
 */
package com.lanrodex.ariflife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.lanrodex.ariflife.activity.ArifLifeActivity;
import com.lanrodex.ariflife.activity.ScoresActivity;
import com.lanrodex.ariflife.activity.TournamentActivity;
import com.lanrodex.common.data.SectionHeader;

import org.junit.Test;

public class TournamentTest extends AppTestCase {

    @Test
    public void divisionsShowTodaysGameCountsAllDivisionsFirst() {
        ArifLifeActivity app = startWithRegion(0);
        TournamentActivity tournament = openTab(app, "games", TournamentActivity.class);

        assertEquals("Summer Soccer Cup", tournament.getTitle().toString());
        // Three rows, "All Divisions" first with the total of 2 games today, then Men with its 1
        // game.
        assertEquals(3, tournament.getListView().getCount());
        assertEquals("All Divisions", text(row(tournament.getListView(), 0), R.id.titleTextView));
        assertEquals("2 games today", text(row(tournament.getListView(), 0), R.id.detailTextView));
        assertEquals("Men", text(row(tournament.getListView(), 1), R.id.titleTextView));
        assertEquals("1 games today", text(row(tournament.getListView(), 1), R.id.detailTextView));

        // Tapping a division passes its name, region id 1 and the tournament title on to the
        // scores screen.
        row(tournament.getListView(), 1).performClick();
        Intent scores = shadowOf(tournament).getNextStartedActivity();
        assertEquals("Men", scores.getStringExtra(ScoresActivity.DIVISION_KEY));
        assertEquals(1L, scores.getLongExtra(ScoresActivity.REGION_KEY, 0));
        assertEquals("Summer Soccer Cup", scores.getStringExtra(ScoresActivity.TITLE_KEY));
    }

    @Test
    public void scoresShowRemainingOrPastGamesAndShareATappedGame() {
        ArifLifeActivity app = startWithRegion(0);
        TournamentActivity tournament = openTab(app, "games", TournamentActivity.class);
        row(tournament.getListView(), 1).performClick();
        ScoresActivity scores = follow(tournament, ScoresActivity.class);
        ListView list = scores.findViewById(R.id.scoresListView);

        // In current mode the Men list has 4 items: a section header at 0, the Tigers game at 1
        // with score "0" at "12:30 AM", and the Lions game at 3.
        assertEquals(4, list.getCount());
        assertTrue(list.getItemAtPosition(0) instanceof SectionHeader);
        assertEquals("Tigers", text(row(list, 1), R.id.team1NameTextView));
        assertEquals("0", text(row(list, 1), R.id.team1ScoreTextView));
        assertEquals("12:30 AM", text(row(list, 1), R.id.gameTimeTextView));
        assertEquals("Lions", text(row(list, 3), R.id.team1NameTextView));

        ((ToggleButton) scores.findViewById(R.id.showPastScoresToggleButton)).setChecked(true);
        // The two toggles exclude each other: checking past unchecks current, and the list drops
        // to 2 items, a header and the Lions vs. Eagles game.
        assertFalse(((ToggleButton) scores.findViewById(R.id.showCurrentScoresToggleButton)).isChecked());
        assertEquals(2, list.getCount());
        assertEquals("Eagles", text(row(list, 1), R.id.team2NameTextView));

        // Tapping a game starts a chooser whose inner intent carries text built from title, date,
        // teams, score and a trailing "via" part.
        list.performItemClick(row(list, 1), 1, 0);
        Intent share = shadowOf(scores).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("Summer Soccer Cup 2012 game on .*, Lions vs. Eagles, score 2-1, via .*"));
    }
}

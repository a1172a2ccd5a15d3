/*
 * Defines the catalogue of observation types. Each type pairs a literal string id with a label
 * read from Android string resources and a hidden flag. Companion.getTypes builds the full
 * catalogue fresh on each call, and getVisibleTypes filters that result down to the entries not
 * flagged hidden, so both lists follow the resources' current locale. Equality covers all three
 * fields.
 */
package com.elneto.app.modelos;

import android.content.res.Resources;

import com.elneto.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Tipo de observación: identificador, texto visible y si queda oculto en las listas.
 */
public final class ObservacionType  {
    /**
     * Literal key set in getTypes, whereas text comes from resources and so varies with the device
     * language.
     */
    private final String id;
    private final String text;
    /**
     * True for the three entries getVisibleTypes drops: canceled_reason, postponed_reason and
     * attachment.
     */
    private final boolean hidden;

    /**
     * Single shared instance. Companion's private constructor prevents any other, and
     * getVisibleTypes is not static, so it is reached through this field.
     */
    public static final Companion Companion = new Companion();

    public ObservacionType(String id, String text, boolean hidden) {
        this.id = id;
        this.text = text;
        this.hidden = hidden;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final String getId() {
        return this.id;
    }

    public final String getText() {
        return this.text;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ObservacionType)) {
            return false;
        }
        ObservacionType type = (ObservacionType) other;
        // Text takes part in equality, so the same id loaded under two different locales compares
        // unequal.
        return Objects.equals(id, type.id)
                && Objects.equals(text, type.text)
                && hidden == type.hidden;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields as equals with multiplier 31. For id "a", text "b" and
        // hidden true: (97*31+98)*31+1 = 96256.
        return (((id.hashCode() * 31) + text.hashCode()) * 31)
                + (hidden ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ObservacionType(id=" + id + ", text=" + text + ", hidden=" + hidden + ")";
    }

    public static final class Companion {
        public static List<ObservacionType> getTypes(Resources resources) {
            // Returns a fixed-size list backed by an array: set works, but add or remove throws
            // UnsupportedOperationException. The 15 entries run four home-side, four away-side,
            // four general, then the three hidden ones.
            return Arrays.asList(
                    new ObservacionType("injuries_local",
                            resources.getString(R.string.observation_type_injuries_local), false),
                    new ObservacionType("other_matchnotes_players_home",
                            resources.getString(R.string.observation_type_other_matchnotes_players_home), false),
                    new ObservacionType("other_matchnotes_staff_home",
                            resources.getString(R.string.observation_type_other_matchnotes_staff_home), false),
                    new ObservacionType("executives_home",
                            resources.getString(R.string.observation_type_executives_home), false),
                    new ObservacionType("injuries_away",
                            resources.getString(R.string.observation_type_injuries_away), false),
                    new ObservacionType("other_matchnotes_players_away",
                            resources.getString(R.string.observation_type_other_matchnotes_players_away), false),
                    new ObservacionType("other_matchnotes_staff_away",
                            resources.getString(R.string.observation_type_other_matchnotes_staff_away), false),
                    new ObservacionType("executives_away",
                            resources.getString(R.string.observation_type_executives_away), false),
                    new ObservacionType("audience",
                            resources.getString(R.string.observation_type_audience), false),
                    new ObservacionType("venues",
                            resources.getString(R.string.observation_type_venues), false),
                    new ObservacionType("referee_team",
                            resources.getString(R.string.observation_type_referee_team), false),
                    new ObservacionType("others",
                            resources.getString(R.string.observation_type_others), false),
                    new ObservacionType("canceled_reason",
                            resources.getString(R.string.observation_type_canceled_reason), true),
                    new ObservacionType("postponed_reason",
                            resources.getString(R.string.observation_type_postponed_reason), true),
                    new ObservacionType("attachment",
                            resources.getString(R.string.observation_type_attachment), true));
        }

        public final List<ObservacionType> getVisibleTypes(Resources resources) {
            // A new ArrayList, so callers may change it. For this catalogue it holds the first 12
            // entries in their original order.
            List<ObservacionType> result = new ArrayList<>();
            for (ObservacionType element : getTypes(resources)) {
                if (!element.isHidden()) {
                    result.add(element);
                }
            }
            return result;
        }

        private Companion() {}
    }
}

/*
 * Loads one game's per-partial timeouts and fault counts for two teams, lets the user edit them in
 * a list, and posts every value back. GetStatsTask makes two web requests with the same juego_id,
 * merges partials and flat team stats into one PartialStats row per partial, and hands the list to
 * the Adapter. Holder listeners edit those rows in place, so the list shown on screen is the same
 * list SaveTeamStatsTask later posts. The loading view's visibility is shared by both tasks and by
 * saveTeamStats as the busy flag. A successful save sets RESULT_OK and finishes; the Up button
 * finishes without setting a result.
 */
package com.elneto.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.elneto.app.componentes.MyAsyncTask;
import com.elneto.app.webservices.Conector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Callers start it through createIntent, which stores the game id that idPartido later reads back
 * from the intent.
 */
public final class TeamStatsActivity extends AppCompatActivity {
    /**
     * Holds the only createIntent implementation; the static createIntent further down delegates
     * to it.
     */
    public static final Companion Companion = new Companion();
    // Incident type ids used by the web service
    private static final String FAULT_ID = "449";
    private static final String PARTIDO_ID = "partido_id";
    private static final String TIMEOUT_ID = "443";
    /**
     * Lazy, so the intent is read only when getIdPartido is first called from onCreate, after the
     * activity has been given its intent. A missing extra yields 0, which is then sent as
     * juego_id.
     */
    private final Lazy<Integer> idPartido = LazyKt.lazy(new Function0<Integer>() {
        @Override
        public final Integer invoke() {
            // Must stay the same key that Companion.createIntent writes, or every read falls back
            // to 0.
            return TeamStatsActivity.this.getIntent().getIntExtra("partido_id", 0);
        }
    });

    /**
     * Rows start as an empty list and are replaced once when loading succeeds. Holders never copy
     * a row; they mutate the PartialStats objects in this list, and saveTeamStats posts that same
     * list.
     */
    static final class Adapter extends RecyclerView.Adapter<Adapter.Holder> {
        /**
         * Starts empty, so the list shows nothing and getItemCount is 0 until setItems is called.
         * If loading fails it stays empty, and a send then posts nothing yet still counts as a
         * success.
         */
        private List<PartialStats> items = CollectionsKt.emptyList();

        /**
         * Caches the cell's views and installs its listeners once, at creation. Each handler looks
         * up its row by getAdapterPosition when the event fires, so a recycled holder edits
         * whichever row it is bound to at that moment.
         */
        private final class Holder extends RecyclerView.ViewHolder {
            private final TextView faultsLocal;
            private final TextView faultsVisitor;
            private final SwitchCompat localTimeout;
            private final TextView name;
            private final SwitchCompat visitorTimeout;

            public Holder(View v) {
                super(v);
                this.name = (TextView) v.findViewById(R.id.name);
                this.localTimeout = (SwitchCompat) v.findViewById(R.id.localTimeout);
                this.visitorTimeout = (SwitchCompat) v.findViewById(R.id.visitorTimeout);
                this.faultsLocal = (TextView) v.findViewById(R.id.faults_local);
                this.faultsVisitor = (TextView) v.findViewById(R.id.faults_visitor);
                // The anonymous listeners pass this reference on to the static handlers below,
                // which need both the holder's views and the adapter's list.
                Holder holder = this;
                ((Button) v.findViewById(R.id.bt_local_faults_minus)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        onLocalFaultsMinus(Adapter.this, holder, view);
                    }
                });
                ((Button) v.findViewById(R.id.bt_local_faults_plus)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        onLocalFaultsPlus(Adapter.this, holder, view);
                    }
                });
                this.localTimeout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        onLocalTimeoutChanged(Adapter.this, holder, compoundButton, isChecked);
                    }
                });
                ((Button) v.findViewById(R.id.bt_visitor_faults_minus)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        onVisitorFaultsMinus(Adapter.this, holder, view);
                    }
                });
                ((Button) v.findViewById(R.id.bt_visitor_faults_plus)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        onVisitorFaultsPlus(Adapter.this, holder, view);
                    }
                });
                this.visitorTimeout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        onVisitorTimeoutChanged(Adapter.this, holder, compoundButton, isChecked);
                    }
                });
            }

            /**
             * Clamps at zero: a row at 0 computes max(0, -1) = 0 and stays 0. Only this holder's
             * label is refreshed; the adapter is not notified because no other cell shows this
             * value.
             */
            private static final void onLocalFaultsMinus(Adapter adapter, Holder holder, View view) {
                adapter.getItems().get(holder.getAdapterPosition()).setLocalFaults(Math.max(0, adapter.getItems().get(holder.getAdapterPosition()).getLocalFaults() - 1));
                holder.faultsLocal.setText(String.valueOf(adapter.getItems().get(holder.getAdapterPosition()).getLocalFaults()));
            }

            /**
             * No upper bound. The count is incremented on the row object, and the label is
             * rewritten from the row so view and model match, e.g. 2 becomes 3.
             */
            private static final void onLocalFaultsPlus(Adapter adapter, Holder holder, View view) {
                PartialStats partialStats = adapter.getItems().get(holder.getAdapterPosition());
                partialStats.setLocalFaults(partialStats.getLocalFaults() + 1);
                holder.faultsLocal.setText(String.valueOf(adapter.getItems().get(holder.getAdapterPosition()).getLocalFaults()));
            }

            /**
             * Only the model is written; the switch already displays the new state itself.
             */
            private static final void onLocalTimeoutChanged(Adapter adapter, Holder holder, CompoundButton compoundButton, boolean isChecked) {
                adapter.getItems().get(holder.getAdapterPosition()).setLocalTimeout(isChecked);
            }

            /**
             * Same rule as the local minus button: max(0, value - 1) keeps the visitor count from
             * going below zero.
             */
            private static final void onVisitorFaultsMinus(Adapter adapter, Holder holder, View view) {
                adapter.getItems().get(holder.getAdapterPosition()).setVisitorFaults(Math.max(0, adapter.getItems().get(holder.getAdapterPosition()).getVisitorFaults() - 1));
                holder.faultsVisitor.setText(String.valueOf(adapter.getItems().get(holder.getAdapterPosition()).getVisitorFaults()));
            }

            /**
             * Mirrors the local plus handler for the visitor column, with no upper limit.
             */
            private static final void onVisitorFaultsPlus(Adapter adapter, Holder holder, View view) {
                PartialStats partialStats = adapter.getItems().get(holder.getAdapterPosition());
                partialStats.setVisitorFaults(partialStats.getVisitorFaults() + 1);
                holder.faultsVisitor.setText(String.valueOf(adapter.getItems().get(holder.getAdapterPosition()).getVisitorFaults()));
            }

            /**
             * Stores the visitor switch state in the row; SaveTeamStatsTask later sends it as "1"
             * or "0".
             */
            private static final void onVisitorTimeoutChanged(Adapter adapter, Holder holder, CompoundButton compoundButton, boolean isChecked) {
                adapter.getItems().get(holder.getAdapterPosition()).setVisitorTimeout(isChecked);
            }

            /**
             * These accessors exist so onBindViewHolder can fill the cached views.
             */
            public final TextView getFaultsLocal() {
                return this.faultsLocal;
            }

            public final TextView getFaultsVisitor() {
                return this.faultsVisitor;
            }

            public final SwitchCompat getLocalTimeout() {
                return this.localTimeout;
            }

            public final TextView getName() {
                return this.name;
            }

            public final SwitchCompat getVisitorTimeout() {
                return this.visitorTimeout;
            }
        }

        public Adapter() {
        }

        @Override
        public int getItemCount() {
            // Follows the current items list, so it is 0 before the load finishes or after a
            // failed load.
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            PartialStats item = this.items.get(position);
            holder.getName().setText(item.getPartialName());
            holder.getLocalTimeout().setChecked(item.isLocalTimeout());
            holder.getVisitorTimeout().setChecked(item.isVisitorTimeout());
            holder.getFaultsLocal().setText(String.valueOf(item.getLocalFaults()));
            holder.getFaultsVisitor().setText(String.valueOf(item.getVisitorFaults()));
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the cell view itself; the parent is
            // passed only for layout parameters.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_team_stats_cell, parent, false);
            return new Holder(view);
        }

        public final List<PartialStats> getItems() {
            return this.items;
        }

        /**
         * Keeps the given list itself rather than a copy, then redraws every cell, since the whole
         * row set changes at once.
         */
        public final void setItems(List<PartialStats> value) {
            this.items = value;
            notifyDataSetChanged();
        }

    }

    public static final class Companion {
        /**
         * Private constructor, so the static Companion field is the only instance.
         */
        private Companion() {
        }

        /**
         * Stores the id under "partido_id"; for example, createIntent(context, 12) makes
         * getIdPartido return 12 in the started activity.
         */
        public final Intent createIntent(Context context, int idPartido) {
            Intent intent = new Intent(context, TeamStatsActivity.class);
            intent.putExtra("partido_id", idPartido);
            return intent;
        }
    }

    /**
     * Runs two requests one after the other and merges them into the row list. onSuccess is
     * invoked only with a non-null list, so a failed load leaves the adapter empty with no
     * message.
     */
    static final class GetStatsTask extends MyAsyncTask<String, Void, List<? extends PartialStats>> {
        private final int idPartido;
        private final View loading;
        /**
         * Receives the merged list; onCreate passes a callback that calls adapter.setItems.
         */
        private final Function1 onSuccess;

        public GetStatsTask(View loading, int idPartido, Function1 onSuccess) {
            this.loading = loading;
            this.idPartido = idPartido;
            this.onSuccess = onSuccess;
        }

        @Override
        protected List doInBackground(String... params) {
            try {
                // The first request supplies the partials and the two teams with their order
                // values.
                Conector conector = new Conector("juegos/datos_estadisticas_partido");
                conector.addParam("juego_id", this.idPartido);
                // If "content" or "minuto_a_minuto" is absent, Gson leaves the field null and this
                // chain throws, which the catch below turns into a null result.
                PartialsResponse.Content.Data data = new Gson().fromJson(conector.send(AppMileyenda.API_VERSION_5), PartialsResponse.class).getContent().getData();
                Conector teamStatsConector = new Conector("juegos/estadisticas_equipos");
                teamStatsConector.addParam("juego_id", this.idPartido);
                // The second request returns one flat list of stats covering every partial and
                // team; it is split up per partial below.
                List<TeamStatsResponse.Content.TeamStat> teamStats = new Gson().fromJson(teamStatsConector.send(AppMileyenda.API_VERSION_5), TeamStatsResponse.class).getContent().getData();
                // The team with the lower order is the local one
                Pair<PartialsResponse.Content.Data.Team, PartialsResponse.Content.Data.Team> teams = data.getTeam1().getOrder() < data.getTeam2().getOrder() ? TuplesKt.to(data.getTeam1(), data.getTeam2()) : TuplesKt.to(data.getTeam2(), data.getTeam1());
                // Because the comparison is strict, equal order values make team2 the local team;
                // for example, orders 1 and 1 give local = team2, while 1 and 2 give local =
                // team1.
                PartialsResponse.Content.Data.Team localTeam = teams.component1();
                PartialsResponse.Content.Data.Team visitorTeam = teams.component2();
                // Partial order arrives as a String and is compared as a number, so "2" comes before
                // "10"; a missing or non-numeric order sorts before every numeric one.
                List<PartialsResponse.Content.Data.Partial> partials = CollectionsKt.sortedWith(data.getPartials(), new Comparator<PartialsResponse.Content.Data.Partial>() {
                    @Override
                    public int compare(PartialsResponse.Content.Data.Partial partial1, PartialsResponse.Content.Data.Partial partial2) {
                        // compareValues puts null before any number. The sort is stable, so
                        // partials with equal or unparsable orders keep their response order.
                        return ComparisonsKt.compareValues(StringsKt.toIntOrNull(partial1.getOrder()), StringsKt.toIntOrNull(partial2.getOrder()));
                    }
                });
                // One output row per partial, in the sorted order the list will display.
                List<PartialStats> result = new ArrayList<>(partials.size());
                // For each partial, the whole stat list is scanned once to pick that partial's
                // stats, and the matches are then split by team id. Stats whose team id matches
                // neither team are dropped.
                for (PartialsResponse.Content.Data.Partial partial : partials) {
                    List<TeamStatsResponse.Content.TeamStat> partialTeamStats = new ArrayList<>();
                    for (TeamStatsResponse.Content.TeamStat teamStat : teamStats) {
                        // Ids are compared as strings with a null-safe equality, so "5" and "05"
                        // do not match.
                        if (Intrinsics.areEqual(teamStat.getPartialId(), partial.getId())) {
                            partialTeamStats.add(teamStat);
                        }
                    }
                    // Local and visitor lists are built from the same per-partial subset, so one
                    // stat can land in both only if the two teams share an id.
                    List<TeamStatsResponse.Content.TeamStat> local = new ArrayList<>();
                    for (TeamStatsResponse.Content.TeamStat teamStat : partialTeamStats) {
                        if (Intrinsics.areEqual(teamStat.getTeamId(), localTeam.getId())) {
                            local.add(teamStat);
                        }
                    }
                    List<TeamStatsResponse.Content.TeamStat> visitor = new ArrayList<>();
                    for (TeamStatsResponse.Content.TeamStat teamStat : partialTeamStats) {
                        if (Intrinsics.areEqual(teamStat.getTeamId(), visitorTeam.getId())) {
                            visitor.add(teamStat);
                        }
                    }

                    // Missing or non-numeric values count as 0
                    TeamStatsResponse.Content.TeamStat localTimeoutStat = null;
                    // The first matching stat wins; any later duplicate timeout stat for the same
                    // partial and team is ignored.
                    for (TeamStatsResponse.Content.TeamStat teamStat : local) {
                        if (teamStat.isTimeout()) {
                            localTimeoutStat = teamStat;
                            break;
                        }
                    }
                    // The parsed number is reduced to a boolean when the row is built: "1" or "2"
                    // means a timeout was taken, while "0", "abc" or a missing stat means none.
                    int localTimeoutValue = 0;
                    if (localTimeoutStat != null && localTimeoutStat.getValue() != null) {
                        Integer parsed = StringsKt.toIntOrNull(localTimeoutStat.getValue());
                        if (parsed != null) {
                            localTimeoutValue = parsed;
                        }
                    }

                    // Same first-match and default-to-0 rule as the local timeout, applied to the
                    // visitor's stats.
                    TeamStatsResponse.Content.TeamStat visitorTimeoutStat = null;
                    for (TeamStatsResponse.Content.TeamStat teamStat : visitor) {
                        if (teamStat.isTimeout()) {
                            visitorTimeoutStat = teamStat;
                            break;
                        }
                    }
                    int visitorTimeoutValue = 0;
                    if (visitorTimeoutStat != null && visitorTimeoutStat.getValue() != null) {
                        Integer parsed = StringsKt.toIntOrNull(visitorTimeoutStat.getValue());
                        if (parsed != null) {
                            visitorTimeoutValue = parsed;
                        }
                    }

                    // Faults use the FAULT_ID stat from the same per-team subset.
                    TeamStatsResponse.Content.TeamStat localFaultsStat = null;
                    for (TeamStatsResponse.Content.TeamStat teamStat : local) {
                        if (teamStat.isFault()) {
                            localFaultsStat = teamStat;
                            break;
                        }
                    }
                    // The parsed value is kept as is, so a negative value from the server is
                    // shown; for example "-3" displays -3, and one tap on minus gives max(0, -4) =
                    // 0.
                    int localFaults = 0;
                    if (localFaultsStat != null && localFaultsStat.getValue() != null) {
                        Integer parsed = StringsKt.toIntOrNull(localFaultsStat.getValue());
                        if (parsed != null) {
                            localFaults = parsed;
                        }
                    }

                    // Same lookup for the visitor's fault stat.
                    TeamStatsResponse.Content.TeamStat visitorFaultsStat = null;
                    for (TeamStatsResponse.Content.TeamStat teamStat : visitor) {
                        if (teamStat.isFault()) {
                            visitorFaultsStat = teamStat;
                            break;
                        }
                    }
                    int visitorFaults = 0;
                    if (visitorFaultsStat != null && visitorFaultsStat.getValue() != null) {
                        Integer parsed = StringsKt.toIntOrNull(visitorFaultsStat.getValue());
                        if (parsed != null) {
                            visitorFaults = parsed;
                        }
                    }

                    // Argument order must match the constructor: ids and name first, then the two
                    // timeouts, then the two fault counts. Team ids are stored per row so the save
                    // task can post without the team objects.
                    result.add(new PartialStats(partial.getId(), partial.getName(), localTeam.getId(), visitorTeam.getId(), localTimeoutValue != 0, visitorTimeoutValue != 0, localFaults, visitorFaults));
                }
                return result;
            } catch (Exception e) {
                // A failure prints the stack trace only; the null return is the sole signal
                // onPostExecute checks.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List list) {
            // The spinner is hidden whether the load succeeded or not.
            this.loading.setVisibility(View.GONE);
            // On null the adapter keeps its empty list, and the send button becomes usable because
            // the spinner is already hidden.
            if (list != null) {
                this.onSuccess.invoke(list);
            }
        }

        @Override
        protected void onPreExecute() {
            // This is also what makes saveTeamStats ignore taps until the load finishes.
            this.loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One displayed row. Ids and name are fixed, while the two timeouts and two fault counts are
     * changed by the holder handlers. equals and hashCode cover all eight fields, so an edited row
     * no longer equals or hashes like its earlier state.
     */
    private static final class PartialStats {
        private final String localTeamId;
        private boolean localTimeout;
        private int localFaults;
        private final String visitorTeamId;
        private boolean visitorTimeout;
        private int visitorFaults;
        private final String partialId;
        private final String partialName;

        /**
         * Parameter order differs from field declaration order; GetStatsTask passes ids, name,
         * timeouts, then faults.
         */
        public PartialStats(String partialId, String partialName, String localTeamId, String visitorTeamId, boolean localTimeout, boolean visitorTimeout, int localFaults, int visitorFaults) {
            this.partialId = partialId;
            this.partialName = partialName;
            this.localTeamId = localTeamId;
            this.visitorTeamId = visitorTeamId;
            this.localTimeout = localTimeout;
            this.visitorTimeout = visitorTimeout;
            this.localFaults = localFaults;
            this.visitorFaults = visitorFaults;
        }

        @Override
        public String toString() {
            return "PartialStats(partialId=" + this.partialId + ", partialName=" + this.partialName + ", localTeamId=" + this.localTeamId + ", visitorTeamId=" + this.visitorTeamId + ", localTimeout=" + this.localTimeout + ", visitorTimeout=" + this.visitorTimeout + ", localFaults=" + this.localFaults + ", visitorFaults=" + this.visitorFaults + ")";
        }

        @Override
        public int hashCode() {
            // Combines all eight fields with the usual multiply-by-31 chain, booleans counting as
            // 1 or 0, split over two statements.
            int hashCode = ((((((((this.partialId.hashCode() * 31) + this.partialName.hashCode()) * 31) + this.localTeamId.hashCode()) * 31) + this.visitorTeamId.hashCode()) * 31) + (this.localTimeout ? 1 : 0)) * 31;
            return ((((((hashCode + (this.visitorTimeout ? 1 : 0)) * 31) + Integer.hashCode(this.localFaults)) * 31) + Integer.hashCode(this.visitorFaults)));
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (!(other instanceof PartialStats)) {
                    return false;
                }
                if (!Intrinsics.areEqual(this.partialId, ((PartialStats) other).partialId)) {
                    return false;
                }
                if (!Intrinsics.areEqual(this.partialName, ((PartialStats) other).partialName)) {
                    return false;
                }
                if (!Intrinsics.areEqual(this.localTeamId, ((PartialStats) other).localTeamId)) {
                    return false;
                }
                if (!Intrinsics.areEqual(this.visitorTeamId, ((PartialStats) other).visitorTeamId)) {
                    return false;
                }
                if (this.localTimeout != ((PartialStats) other).localTimeout) {
                    return false;
                }
                if (this.visitorTimeout != ((PartialStats) other).visitorTimeout) {
                    return false;
                }
                if (this.localFaults != ((PartialStats) other).localFaults) {
                    return false;
                }
                return this.visitorFaults == ((PartialStats) other).visitorFaults;
            }
            return true;
        }

        public final int getLocalFaults() {
            return this.localFaults;
        }

        public final String getLocalTeamId() {
            return this.localTeamId;
        }

        public final boolean isLocalTimeout() {
            return this.localTimeout;
        }

        public final String getPartialId() {
            return this.partialId;
        }

        public final String getPartialName() {
            return this.partialName;
        }

        public final int getVisitorFaults() {
            return this.visitorFaults;
        }

        public final String getVisitorTeamId() {
            return this.visitorTeamId;
        }

        public final boolean isVisitorTimeout() {
            return this.visitorTimeout;
        }

        /**
         * Setters store any value without checks; clamping at zero is done by the minus handlers
         * before calling them.
         */
        public final void setLocalFaults(int localFaults) {
            this.localFaults = localFaults;
        }

        public final void setLocalTimeout(boolean localTimeout) {
            this.localTimeout = localTimeout;
        }

        public final void setVisitorFaults(int visitorFaults) {
            this.visitorFaults = visitorFaults;
        }

        public final void setVisitorTimeout(boolean visitorTimeout) {
            this.visitorTimeout = visitorTimeout;
        }

    }

    /**
     * Gson mapping for the first request: content, then minuto_a_minuto, holding parciales,
     * equipo_1 and equipo_2. Fields are filled by reflection and read only through getters.
     */
    static final class PartialsResponse {
        @SerializedName("content")
        private Content content;

        public static final class Content {
            @SerializedName("minuto_a_minuto")
            private Data data;

            public static final class Data {
                @SerializedName("parciales")
                private List<Partial> partials;
                @SerializedName("equipo_1")
                private Team team1;
                @SerializedName("equipo_2")
                private Team team2;

                /**
                 * All three fields are strings; only orden is interpreted, as a number, when
                 * GetStatsTask sorts partials.
                 */
                public static final class Partial {
                    @SerializedName("id")
                    private String id;
                    @SerializedName("nombre")
                    private String name;
                    @SerializedName("orden")
                    private String order;

                    @Override
                    public String toString() {
                        return "Partial(id=" + this.id + ", order=" + this.order + ", name=" + this.name + ")";
                    }

                    @Override
                    public int hashCode() {
                        // Combines id, order and name in that order, unlike toString, which lists
                        // order before name.
                        return (((this.id.hashCode() * 31) + this.order.hashCode()) * 31) + this.name.hashCode();
                    }

                    @Override
                    public boolean equals(Object other) {
                        if (this != other) {
                            if (!(other instanceof Partial)) {
                                return false;
                            }
                            if (!Intrinsics.areEqual(this.id, ((Partial) other).id)) {
                                return false;
                            }
                            if (!Intrinsics.areEqual(this.order, ((Partial) other).order)) {
                                return false;
                            }
                            return Intrinsics.areEqual(this.name, ((Partial) other).name);
                        }
                        return true;
                    }

                    public final String getId() {
                        return this.id;
                    }

                    public final String getName() {
                        return this.name;
                    }

                    public final String getOrder() {
                        return this.order;
                    }

                }

                /**
                 * equipo_id is a string compared with the stats' team ids; orden is an int, so a
                 * non-numeric orden makes Gson throw and the load fail.
                 */
                public static final class Team {
                    @SerializedName("equipo_id")
                    private String id;
                    @SerializedName("orden")
                    private int order;

                    @Override
                    public String toString() {
                        return "Team(id=" + this.id + ", order=" + this.order + ")";
                    }

                    @Override
                    public int hashCode() {
                        // Mixes the id's hash with the order's hash using the same 31 multiplier
                        // as the other models.
                        return (this.id.hashCode() * 31) + Integer.hashCode(this.order);
                    }

                    @Override
                    public boolean equals(Object other) {
                        if (this != other) {
                            if (!(other instanceof Team)) {
                                return false;
                            }
                            if (!Intrinsics.areEqual(this.id, ((Team) other).id)) {
                                return false;
                            }
                            return this.order == ((Team) other).order;
                        }
                        return true;
                    }

                    public final String getId() {
                        return this.id;
                    }

                    public final int getOrder() {
                        return this.order;
                    }

                }

                @Override
                public String toString() {
                    // Nested toString calls print every partial and both teams.
                    return "Data(partials=" + this.partials + ", team1=" + this.team1 + ", team2=" + this.team2 + ")";
                }

                @Override
                public int hashCode() {
                    // The list hash depends on each Partial's own hashCode, in list order.
                    return (((this.partials.hashCode() * 31) + this.team1.hashCode()) * 31) + this.team2.hashCode();
                }

                @Override
                public boolean equals(Object other) {
                    if (this != other) {
                        if (!(other instanceof Data)) {
                            return false;
                        }
                        if (!Intrinsics.areEqual(this.partials, ((Data) other).partials)) {
                            return false;
                        }
                        if (!Intrinsics.areEqual(this.team1, ((Data) other).team1)) {
                            return false;
                        }
                        return Intrinsics.areEqual(this.team2, ((Data) other).team2);
                    }
                    return true;
                }

                public final List<Partial> getPartials() {
                    return this.partials;
                }

                public final Team getTeam1() {
                    return this.team1;
                }

                public final Team getTeam2() {
                    return this.team2;
                }

            }

            @Override
            public String toString() {
                return "Content(data=" + this.data + ")";
            }

            @Override
            public int hashCode() {
                // Delegates to the wrapped Data.
                return this.data.hashCode();
            }

            @Override
            public boolean equals(Object other) {
                if (this != other) {
                    if (!(other instanceof Content)) {
                        return false;
                    }
                    return Intrinsics.areEqual(this.data, ((Content) other).data);
                }
                return true;
            }

            public final Data getData() {
                return this.data;
            }

        }

        @Override
        public String toString() {
            return "PartialsResponse(content=" + this.content + ")";
        }

        @Override
        public int hashCode() {
            // Delegates to the wrapped Content.
            return this.content.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (!(other instanceof PartialsResponse)) {
                    return false;
                }
                return Intrinsics.areEqual(this.content, ((PartialsResponse) other).content);
            }
            return true;
        }

        public final Content getContent() {
            return this.content;
        }

    }

    /**
     * Posts the four editable values of every row, one request each, in row order. Declared with
     * the raw MyAsyncTask type, so the Object-typed overrides below forward to the typed methods.
     * The first exception stops the loop; requests already sent are not undone.
     */
    private static final class SaveTeamStatsTask extends MyAsyncTask {
        private final int idPartido;
        private final View loading;
        private final Function0<Unit> onSuccess;
        /**
         * The adapter's live list, not a copy, so each value is read when its request is built.
         */
        private final List<PartialStats> partialStats;

        public SaveTeamStatsTask(View loading, int idPartido, List<PartialStats> partialStats, Function0<Unit> onSuccess) {
            this.loading = loading;
            this.idPartido = idPartido;
            this.partialStats = partialStats;
            this.onSuccess = onSuccess;
        }

        /**
         * Sends one value for one incident type, team and partial of this game. The reply is not
         * inspected, so only an exception counts as a failure.
         */
        private final void postTeamStat(String idIncidencia, String idEquipo, String idParcial, String valor) {
            Conector conector = new Conector("juegos/crear_estadistica_equipo");
            conector.addParam("tipo_incidencia_id", idIncidencia);
            conector.addParam("juego_id", this.idPartido);
            conector.addParam("equipo_id", idEquipo);
            conector.addParam("parcial_id", idParcial);
            conector.addParam("valor", valor);
            conector.send(AppMileyenda.API_VERSION_5);
        }

        /**
         * Booleans are sent as "1" or "0" and fault counts as decimal text. Example: a row with
         * the local timeout on and 3 visitor faults gives TIMEOUT local "1", TIMEOUT visitor "0",
         * FAULT local "0" and FAULT visitor "3".
         */
        protected Boolean doInBackground(String... params) {
            try {
                for (PartialStats stat : this.partialStats) {
                    postTeamStat(TeamStatsActivity.TIMEOUT_ID, stat.getLocalTeamId(), stat.getPartialId(), stat.isLocalTimeout() ? "1" : "0");
                    postTeamStat(TeamStatsActivity.TIMEOUT_ID, stat.getVisitorTeamId(), stat.getPartialId(), stat.isVisitorTimeout() ? "1" : "0");
                    postTeamStat(TeamStatsActivity.FAULT_ID, stat.getLocalTeamId(), stat.getPartialId(), String.valueOf(stat.getLocalFaults()));
                    postTeamStat(TeamStatsActivity.FAULT_ID, stat.getVisitorTeamId(), stat.getPartialId(), String.valueOf(stat.getVisitorFaults()));
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * The spinner is hidden either way; on failure the screen stays open with the edits
         * intact, so the user can send again.
         */
        protected void handleResult(boolean success) {
            this.loading.setVisibility(View.GONE);
            if (success) {
                this.onSuccess.invoke();
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            handleResult((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            this.loading.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Gson mapping for the second request: content holding the estadisticas_equipos list.
     */
    private static final class TeamStatsResponse {
        @SerializedName("content")
        private Content content;

        public static final class Content {
            @SerializedName("estadisticas_equipos")
            private List<TeamStat> data;

            /**
             * All four fields are kept as strings; value is parsed to an int by GetStatsTask, and
             * partial and team ids are compared as strings.
             */
            public static final class TeamStat {
                /**
                 * The incident type id, not the stat's own id (toString still labels it "id").
                 * isFault and isTimeout compare it with FAULT_ID and TIMEOUT_ID.
                 */
                @SerializedName("tipo_incidencia_id")
                private String incidentTypeId;
                /**
                 * Matched against Partial.id to group stats by partial.
                 */
                @SerializedName("parcial_id")
                private String partialId;
                /**
                 * Matched against the local and visitor team ids.
                 */
                @SerializedName("equipo_id")
                private String teamId;
                @SerializedName("valor")
                private String value;

                public final String getTeamId() {
                    return this.teamId;
                }

                public final String getValue() {
                    return this.value;
                }

                public final boolean isFault() {
                    // The constant is the receiver of the comparison, so a stat with no incident
                    // type is simply not a fault.
                    return Intrinsics.areEqual(TeamStatsActivity.FAULT_ID, this.incidentTypeId);
                }

                public final boolean isTimeout() {
                    return Intrinsics.areEqual(TeamStatsActivity.TIMEOUT_ID, this.incidentTypeId);
                }

                @Override
                public String toString() {
                    return "TeamStat(id=" + this.incidentTypeId + ", partialId=" + this.partialId + ", teamId=" + this.teamId + ", value=" + this.value + ")";
                }

                @Override
                public int hashCode() {
                    // Combines incident type, partial, team and value in declaration order.
                    return (((((this.incidentTypeId.hashCode() * 31) + this.partialId.hashCode()) * 31) + this.teamId.hashCode()) * 31) + this.value.hashCode();
                }

                @Override
                public boolean equals(Object other) {
                    if (this != other) {
                        if (!(other instanceof TeamStat)) {
                            return false;
                        }
                        if (!Intrinsics.areEqual(this.incidentTypeId, ((TeamStat) other).incidentTypeId)) {
                            return false;
                        }
                        if (!Intrinsics.areEqual(this.partialId, ((TeamStat) other).partialId)) {
                            return false;
                        }
                        if (!Intrinsics.areEqual(this.teamId, ((TeamStat) other).teamId)) {
                            return false;
                        }
                        return Intrinsics.areEqual(this.value, ((TeamStat) other).value);
                    }
                    return true;
                }

                public final String getPartialId() {
                    return this.partialId;
                }

            }

            @Override
            public String toString() {
                return "Content(data=" + this.data + ")";
            }

            @Override
            public int hashCode() {
                // Delegates to the list's hash, which depends on element order.
                return this.data.hashCode();
            }

            @Override
            public boolean equals(Object other) {
                if (this != other) {
                    if (!(other instanceof Content)) {
                        return false;
                    }
                    return Intrinsics.areEqual(this.data, ((Content) other).data);
                }
                return true;
            }

            public final List<TeamStat> getData() {
                return this.data;
            }

        }

        @Override
        public String toString() {
            return "TeamStatsResponse(content=" + this.content + ")";
        }

        @Override
        public int hashCode() {
            // Delegates to the wrapped Content.
            return this.content.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (!(other instanceof TeamStatsResponse)) {
                    return false;
                }
                return Intrinsics.areEqual(this.content, ((TeamStatsResponse) other).content);
            }
            return true;
        }

        public final Content getContent() {
            return this.content;
        }

    }

    /**
     * Static shortcut so callers need not go through the Companion field.
     */
    public static final Intent createIntent(Context context, int idPartido) {
        return Companion.createIntent(context, idPartido);
    }

    /**
     * Uses the spinner's visibility as the only busy flag, which covers both a running load and a
     * running save. It hands the adapter's own list to the task, so every edit made so far is
     * posted.
     */
    private static final void saveTeamStats(View loading, TeamStatsActivity activity, Adapter adapter, View view) {
        // Ignore taps while a request is running
        if (loading.getVisibility() != View.VISIBLE) {
            new SaveTeamStatsTask(loading, activity.getIdPartido(), adapter.getItems(), new Function0<Unit>() {
                @Override
                public final Unit invoke() {
                    // The caller sees it only after every stat was posted without an exception.
                    activity.setResult(RESULT_OK);
                    activity.finish();
                    return Unit.INSTANCE;
                }
            }).execute(new String[0]);
        }
    }

    /**
     * The first call reads the intent extra; later calls return the cached value.
     */
    private final int getIdPartido() {
        return this.idPartido.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_stats);
        View loading = findViewById(R.id.loading);
        RecyclerView rv = (RecyclerView) findViewById(R.id.recycler);
        Adapter adapter = new Adapter();
        rv.setAdapter(adapter);
        ActionBar actionBar = getSupportActionBar();
        // The theme may provide no action bar, in which case the Up arrow and title are skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.team_stats);
            actionBar.setElevation(0.0f);
        }
        // The callback replaces the adapter's empty list with the merged rows; it runs only after
        // a successful load.
        new GetStatsTask(loading, getIdPartido(), new Function1<List<PartialStats>, Unit>() {
            @Override
            public final Unit invoke(List<PartialStats> it) {
                adapter.setItems(it);
                return Unit.INSTANCE;
            }
        }).execute();
        View send = findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The click view is forwarded but not used by saveTeamStats.
                saveTeamStats(loading, TeamStatsActivity.this, adapter, view);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Finishing without setResult leaves the caller with the default cancelled result, so
        // nothing is treated as saved.
        finish();
        return true;
    }
}

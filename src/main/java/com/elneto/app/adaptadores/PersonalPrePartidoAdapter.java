/*
 * Drives a pre-match attendance list in which each player row has a switch, optional DNI and type
 * blocks, and a health-check badge. It keeps the full player list and a view list that is either
 * the same list or a filtered one, chosen by the two show methods. The totals of attending and
 * non-attending players start from the attendance values at construction and are adjusted in
 * onAttendanceChanged each time a switch changes. When the build flavor enables health checks,
 * turning on a player whose check exists but has not passed is reverted and an error dialog is
 * shown.
 */
package com.elneto.app.adaptadores;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.elneto.app.BuildConfig;
import com.elneto.app.ImagenDetalle;
import com.elneto.app.PerfilJugador;
import com.elneto.app.R;
import com.elneto.app.dialogs.ErrorDialog;
import com.elneto.app.modelos.Jugador;
import com.elneto.app.utiles.Utiles;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Picasso;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

public class PersonalPrePartidoAdapter extends BaseAdapter
{

    /**
     * The source of truth; filteredPlayers is either this same list or a new filtered list built
     * from it.
     */
    private final ArrayList<Jugador> allPlayers;

    private List<Jugador> filteredPlayers;

    /**
     * The two flags are set exclusively by the show methods; until one is called, both are false
     * and every player is listed.
     */
    private boolean filterImported = false;

    private boolean filterFromThisTeam = false;

    private final Activity context;

    /**
     * Totals cover all players regardless of the current filter. The constructor counts any
     * attendance other than ASISTENCIA_ASISTE as not attending.
     */
    private int cantidadAsisten = 0;

    private int cantidadNoAsisten = 0;

    TextView nombre;
    ImageView avatar;
    SwitchCompat switchAsiste;
    FrameLayout btFicha;
    LinearLayout bloqueDni,bloqueTipo;
    TextView txtDni,txtTipo;



    /**
     * The raw list is assumed to hold only Jugador objects, since the loop casts each element.
     * filteredPlayers starts as the very same list object.
     */
    public PersonalPrePartidoAdapter(Activity context, ArrayList elementos) {

        this.context = context;
        this.allPlayers = elementos;
        for (Jugador j : allPlayers) {

            if(j.getAttendance() == Jugador.ASISTENCIA_ASISTE)
                cantidadAsisten++;
            else
                cantidadNoAsisten++;
        }
        this.filteredPlayers = elementos;
    }

    /**
     * The copy gives callers their own list, but the Jugador objects are shared, so attendance
     * changes made here are visible through it.
     */
    public ArrayList getAllPlayers() {

        return new ArrayList<>(allPlayers);
    }

    /**
     * The "this team" flag is checked first. The Kotlin filter calls return new lists, and
     * notifyDataSetChanged makes the list redraw with the new count.
     */
    private void applyFilter() {
        if (filterFromThisTeam) {
            filteredPlayers = CollectionsKt.filter(allPlayers, Jugador::isCreatedFromEmpty);
        } else if (filterImported) {
            filteredPlayers = CollectionsKt.filterNot(allPlayers, Jugador::isCreatedFromEmpty);
        } else {
            filteredPlayers = allPlayers;
        }
        notifyDataSetChanged();
    }

    public void showOnlyThisTeam() {
        filterFromThisTeam = true;
        filterImported = false;
        applyFilter();
    }

    public void showOnlyImported() {
        filterFromThisTeam = false;
        filterImported = true;
        applyFilter();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // A new row is inflated for each position; passing parent with attach false supplies
        // layout params without adding the row to the parent.
        View rowView = LayoutInflater.from(context).inflate(R.layout.row_personal_pre_patido, parent, false);
        nombre = (TextView) rowView.findViewById(R.id.nombre_jugador);
        avatar=(ImageView)rowView.findViewById(R.id.avatar);
        bloqueDni=(LinearLayout)rowView.findViewById(R.id.bloque_dni);
        txtDni = (TextView)rowView.findViewById(R.id.dni);
        bloqueTipo =  (LinearLayout)rowView.findViewById(R.id.bloque_tipo);
        txtTipo = (TextView)rowView.findViewById(R.id.tipo);
        switchAsiste =(SwitchCompat)rowView.findViewById(R.id.switch_asiste);
        btFicha = (FrameLayout)rowView.findViewById(R.id.bt_ficha);
        // Listeners capture this final local rather than the view fields, which the next row
        // overwrites, so clicks act on this row's player.
        final Jugador jugador = this.filteredPlayers.get(position);

        if (jugador!=null)
        {
            nombre.setText(jugador.getName());

            // Abrir ficha completa del jugador
            btFicha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent perfilJ = new Intent(context, PerfilJugador.class);

                    Bundle b = new Bundle();
                    // The profile screen receives the player id under the key "id".
                    b.putInt("id", jugador.getPlayerId());
                    perfilJ.putExtras(b);
                    context.startActivity(perfilJ);
                }
            });

            if (Utiles.isNotEmpty(jugador.getAvatar())) {

                Picasso.with(context)
                    .load(jugador.getAvatar())
                    .into(avatar);

            }

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The avatar is checked again at click time; with no avatar, the click does
                    // nothing.
                    if (Utiles.isNotEmpty(jugador.getAvatar())) {

                        // Mostrar la imagen en una vista ampliada
                        Intent imagenDetalle = new Intent(context, ImagenDetalle.class);

                        Bundle b = new Bundle();
                        b.putString("url_imagen", jugador.getAvatar());
                        imagenDetalle.putExtras(b);
                        context.startActivity(imagenDetalle);
                    }
                }
            });

            if (Utiles.isNotEmpty(jugador.getDni())) {

                bloqueDni.setVisibility(View.VISIBLE);
                txtDni.setText(jugador.getDni());

            } else{
                bloqueDni.setVisibility(View.GONE);
            }

            if (Utiles.isNotEmpty(jugador.getTypeName())) {

                bloqueTipo.setVisibility(View.VISIBLE);
                txtTipo.setText(jugador.getTypeName());

            } else{
                bloqueTipo.setVisibility(View.GONE);
            }


            // The check state is set before the listener is attached, and the fresh row has no
            // listener yet, so binding does not count as an attendance change.
            switchAsiste.setChecked(jugador.getAttendance() == Jugador.ASISTENCIA_ASISTE);

            switchAsiste.setOnCheckedChangeListener((compoundButton, isChecked) -> onAttendanceChanged(jugador, compoundButton, isChecked));

            TextView txtHealth = (TextView)rowView.findViewById(R.id.health);

            // Order gives precedence pending, then failed, then passed; with none of them, the
            // badge is hidden. The passed background uses alpha 26 of 255, about 10% opacity.
            if (jugador.isHealthPending()) {
                txtHealth.setVisibility(View.VISIBLE);
                txtHealth.setText(R.string.health_pending);
                styleHealthLabel(txtHealth, Color.argb(255, 153, 153, 153));

                setRoundedBackground(txtHealth, Color.argb(255, 242, 242, 242));
            } else if (jugador.isHealthFailed()) {
                txtHealth.setVisibility(View.VISIBLE);
                txtHealth.setText(R.string.health_failed);
                styleHealthLabel(txtHealth, Color.argb(255, 246, 113, 113));

                setRoundedBackground(txtHealth, Color.argb(255, 252, 229, 229));
            } else if (jugador.isHealthPassed()) {
                txtHealth.setVisibility(View.VISIBLE);
                txtHealth.setText(R.string.health_passed);
                styleHealthLabel(txtHealth, Color.argb(255, 37, 189, 34));

                setRoundedBackground(txtHealth, Color.argb(26, 37, 189, 34));
            } else {
                txtHealth.setVisibility(View.GONE);
            }

        }
        return rowView;
    }
    
    @Override
    public int getCount() { return filteredPlayers.size(); }

    @Override
    public Object getItem(int position) { return filteredPlayers.get(position); }

    /**
     * Ids come from the player rather than the position, so they stay the same when a filter
     * shifts positions.
     */
    @Override
    public long getItemId(int position) { return filteredPlayers.get(position).getId(); }

    public int getCantidadAsisten() {return cantidadAsisten;}

    public int getCantidadNoAsisten() {return cantidadNoAsisten;}

    private static void uncheckButton(CompoundButton compoundButton) {

        compoundButton.setChecked(false);
    }

    /**
     * Returns Unit.INSTANCE so the callback lambda passed to showWithCallback yields a Kotlin Unit
     * value.
     */
    private static Unit uncheckSwitch(CompoundButton compoundButton) {

        uncheckButton(compoundButton);
        return Unit.INSTANCE;
    }

    /**
     * The totals move only when the stored attendance is the opposite state. For example, with 3
     * attending and 2 not, checking a NO_ASISTE player gives 4 and 1. Checking a player already
     * marked ASISTE changes nothing.
     */
    private void onAttendanceChanged(Jugador jugador, CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            if (BuildConfig.APP_FLAVOR.isHealthCheckEnabled()) {
                if (jugador.hasHealthCheck() && !jugador.isHealthPassed()) {
                    // post defers the uncheck until the current change dispatch finishes. That
                    // uncheck calls this method again with false, storing ASISTENCIA_NO_ASISTE,
                    // and it adjusts the totals only if the player was marked as attending. The
                    // dialog callback unchecks once more, and setChecked(false) on an unchecked
                    // switch fires no listener.
                    compoundButton.post(() -> uncheckButton(compoundButton));

                    ErrorDialog dialog =
                            new ErrorDialog(R.string.error_health_not_passed);
                    dialog.showWithCallback(context, () -> uncheckSwitch(compoundButton));

                    // Returning here skips setting ASISTENCIA_ASISTE, so a blocked player is never
                    // counted as attending.
                    return;
                }
            }

            if (jugador.getAttendance() == Jugador.ASISTENCIA_NO_ASISTE) {
                cantidadNoAsisten--;
                cantidadAsisten++;
            }
            jugador.setAttendance(Jugador.ASISTENCIA_ASISTE);
        } else {
            if (jugador.getAttendance() == Jugador.ASISTENCIA_ASISTE) {
                cantidadNoAsisten++;
                cantidadAsisten--;
            }
            jugador.setAttendance(Jugador.ASISTENCIA_NO_ASISTE);
        }

        // Redraws the rows so switches and any dependent display reflect the stored attendance.
        notifyDataSetChanged();
    }

    private void setRoundedBackground(View view, final int color) {
        GradientDrawable border = new GradientDrawable();
        border.setColor(color);
        // The corner radius is read as whole pixels from the dimension resource.
        border.setCornerRadius(view.getResources()
            .getDimensionPixelSize(R.dimen.corner_radius));

        view.setBackground(border);
    }

    private void styleHealthLabel(TextView view, final int color) {
        // Text color
        view.setTextColor(color);

        // Left icon
        Drawable icon = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_heart);
        // Wrapping makes tinting work on API levels that lack native drawable tint.
        icon = DrawableCompat.wrap(icon);
        // setCompoundDrawables draws using the drawable's own bounds, so without this the icon
        // would have zero size and not appear.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        // Tint = exactly the text color
        DrawableCompat.setTint(icon, color);

        // Apply on the left
        view.setCompoundDrawables(icon, null, null, null);

    }
}

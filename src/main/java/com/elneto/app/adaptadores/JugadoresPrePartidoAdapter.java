/*
 * Binds each player of a pre-match squad to a row where the user sets shirt number, starter or
 * substitute, attendance and captain, and writes every change straight into the Jugador objects
 * the caller passed in. The full list feeds the counters and the copy. A filtered view of it,
 * chosen by the two show methods, feeds getCount, getItem, getItemId and getView. Every getView
 * call inflates a fresh row and rebinds the shared view fields, and each handler captures the
 * row's player, updates it and calls notifyDataSetChanged so the list redraws from the changed
 * models. Starter, substitute and attend actions are refused with an error dialog when the build
 * flavour enables health checks and the player has a check that has not passed.
 */
package com.elneto.app.adaptadores;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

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

public class JugadoresPrePartidoAdapter extends BaseAdapter {
    /**
     * These view fields are shared by all rows and overwritten on each getView call, so they only
     * hold the most recently bound row. The handlers below do not read them later, which is why
     * the dorsal buttons fetch their EditText from their tag.
     */
    TextView nombre, txtDni, txtLicencia;
    ImageView avatar;
    LinearLayout bloqueDni, bloqueLicencia;
    FrameLayout btFicha, avisoSancionado;
    EditText editDorsal;
    Button btTitular, btSuplente, btSumarDorsal, btRestarDorsal;
    SwitchCompat switchAsiste, switchCaptain;
    private final Activity context;
    private final ArrayList<Jugador> allPlayers;
    /**
     * Either allPlayers itself or a new list built by updateFilteredPlayers, holding the same
     * Jugador objects, so edits made through a filtered row also show in allPlayers.
     */
    private List<Jugador> filteredPlayers;
    /**
     * Both flags start false, so the full list is shown until a show method is called; each show
     * method sets one flag and clears the other.
     */
    private boolean filterFromThisTeam = false;
    private boolean filterImported = false;

    /**
     * Keeps the caller's list itself rather than a copy, so the filtered view starts as that same
     * list. The raw ArrayList must hold only Jugador objects, since every other method reads its
     * items as Jugador.
     */
    public JugadoresPrePartidoAdapter(Activity context, ArrayList elementos) {
        this.context = context;
        allPlayers = elementos;
        filteredPlayers = allPlayers;
    }

    /**
     * filterFromThisTeam is tested first, so it would win if both flags were set. Example: with
     * three players of which one isCreatedFromEmpty, the first branch yields one row and the
     * second yields two. Filtered lists are new lists, so players later added to allPlayers only
     * appear after this runs again.
     */
    private void updateFilteredPlayers() {
        if (filterFromThisTeam) {
            filteredPlayers = CollectionsKt.filter(allPlayers, Jugador::isCreatedFromEmpty);
        } else if (filterImported) {
            filteredPlayers = CollectionsKt.filterNot(allPlayers, Jugador::isCreatedFromEmpty);
        } else {
            filteredPlayers = allPlayers;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredPlayers.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredPlayers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the player, not the position, so a player keeps the same id whichever
        // filter is active.
        return filteredPlayers.get(position).getId();
    }

    /**
     * Fills the view with a solid rounded background in the given colour, with the corner radius
     * read from resources. A new drawable is made on each call, so rows never share one instance.
     */
    private void setRoundedBackground(View view, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(view.getResources().getDimensionPixelSize(R.dimen.corner_radius));
        view.setBackground(gradientDrawable);
    }

    /**
     * Colours the text and puts the heart icon on its left, tinted the same colour. Bounds are set
     * by hand because setCompoundDrawables draws a drawable only within the bounds it already has.
     */
    private void styleTextWithIcon(TextView textView, int color) {
        textView.setTextColor(color);

        Drawable iconDrawable = ContextCompat.getDrawable(textView.getContext(), R.drawable.ic_heart);
        iconDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(iconDrawable);
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        androidx.core.graphics.drawable.DrawableCompat.setTint(iconDrawable, color);

        textView.setCompoundDrawables(iconDrawable, null, null, null);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The recycled view argument is ignored and a new row is inflated on every call, so each
        // row starts with no listeners left over from another player.
        final View fila = inflater.inflate(R.layout.row_jugadores_pre_patido, parent, false);
        nombre = fila.findViewById(R.id.nombre_jugador);
        avatar = fila.findViewById(R.id.avatar);
        bloqueDni = fila.findViewById(R.id.bloque_dni);
        txtDni = fila.findViewById(R.id.dni);
        bloqueLicencia = fila.findViewById(R.id.bloque_licencia);
        txtLicencia = fila.findViewById(R.id.licencia);
        editDorsal = fila.findViewById(R.id.valor_dorsal);
        btTitular = fila.findViewById(R.id.bt_titular);
        btSuplente = fila.findViewById(R.id.bt_suplente);
        switchAsiste = fila.findViewById(R.id.switch_asiste);
        btSumarDorsal = fila.findViewById(R.id.bt_sumar);
        btRestarDorsal = fila.findViewById(R.id.bt_restar);
        btFicha = fila.findViewById(R.id.bt_ficha);
        avisoSancionado = fila.findViewById(R.id.aviso_sancionado);
        switchCaptain = fila.findViewById(R.id.switch_captain);
        // The player is held in a final local so every handler below acts on this row's model, not
        // on whatever the shared fields point at later.
        final Jugador jugador = filteredPlayers.get(position);
        if (jugador != null) {
            nombre.setText(jugador.getName());
            btFicha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PerfilJugador.class);
                    Bundle b = new Bundle();
                    b.putInt("id", jugador.getPlayerId());
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
            });
            // Without an avatar url nothing is loaded, so the image view keeps what the layout
            // gives it.
            if(Utiles.isNotEmpty(jugador.getAvatar())){
                Picasso.with(context).load(jugador.getAvatar()).into(avatar);
            }
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the full-size image is skipped when the player has no avatar.
                    if(Utiles.isNotEmpty(jugador.getAvatar())){
                        Intent imagen = new Intent(context, ImagenDetalle.class);
                        Bundle b = new Bundle();
                        b.putString("url_imagen", jugador.getAvatar());
                        imagen.putExtras(b);
                        context.startActivity(imagen);
                    }
                }
            });
            if(jugador.getSuspended() == Jugador.SANCIONADO){
                avisoSancionado.setVisibility(View.VISIBLE);
            } else {
                avisoSancionado.setVisibility(View.GONE);
            }
            if(Utiles.isNotEmpty(jugador.getDni())){
                bloqueDni.setVisibility(View.VISIBLE);
                txtDni.setText(jugador.getDni());
            } else {
                bloqueDni.setVisibility(View.GONE);
            }
            if(Utiles.isNotEmpty(jugador.getLicense())){
                bloqueLicencia.setVisibility(View.VISIBLE);
                txtLicencia.setText(jugador.getLicense());
            } else {
                bloqueLicencia.setVisibility(View.GONE);
            }
            // The text is set before the watcher is attached, so filling the row does not write
            // the value back into the player.
            editDorsal.setText(Utiles.isNotEmpty(jugador.getDorsal()) ? jugador.getDorsal() : "");
            // Every edit, including those made by the plus and minus buttons, is copied into the
            // player's dorsal as text.
            editDorsal.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    if(Utiles.isNotEmpty(""+s)){
                        jugador.setDorsal("" + s);
                    } else {
                        jugador.setDorsal("");
                    }
                }
            });
            // Each button carries its own row's EditText as its tag so a click reaches the right
            // field. By the time of the click, the shared editDorsal field may point at another
            // row.
            btSumarDorsal.setTag(editDorsal);
            btRestarDorsal.setTag(editDorsal);
            // Adds one to the number, or starts at 0 when the field is empty: "7" becomes "8" and
            // "" becomes "0". Text that does not parse as an int throws inside the try, and the
            // field is left unchanged.
            btSumarDorsal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        EditText editDorsal = (EditText) view.getTag();
                        if(Utiles.isNotEmpty(editDorsal.getText().toString())){
                            Integer valor = Integer.parseInt(editDorsal.getText().toString());
                            valor = valor + 1;
                            editDorsal.setText("" + valor);
                        } else {
                            editDorsal.setText("0");
                        }
                    }catch (Exception e){}
                }
            });
            // Subtracts one while the value is above zero and clears the field otherwise: "3"
            // becomes "2", "0" becomes empty, and an empty field stays empty. Unparseable text is
            // left as it was.
            btRestarDorsal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        EditText editDorsal = (EditText) view.getTag();
                        if(Utiles.isNotEmpty(editDorsal.getText().toString())){
                            Integer valor = Integer.parseInt(editDorsal.getText().toString());
                            if(valor > 0){
                                valor = valor - 1;
                                editDorsal.setText("" + valor);
                            } else {
                                editDorsal.setText("");
                            }
                        } else {
                            editDorsal.setText("");
                        }
                    }catch (Exception e){}
                }
            });
            // Selected and checked states are set before the listeners are attached, so binding
            // the row does not fire the handlers.
            btTitular.setSelected(jugador.isStarter());
            btSuplente.setSelected(jugador.isSubstitute());
            switchAsiste.setChecked(jugador.getAttendance() == Jugador.ASISTENCIA_ASISTE);
            // Choosing starter also marks the player as attending, and the redraw updates the
            // starter and substitute buttons and the switch from the model.
            btTitular.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BuildConfig.APP_FLAVOR.isHealthCheckEnabled() && jugador.hasHealthCheck() && !jugador.isHealthPassed()) {
                        new ErrorDialog(R.string.error_health_not_passed).show(context);
                        return;
                    }
                    jugador.setAttendanceType(Jugador.ASISTENCIA_TIPO_TITULAR);
                    jugador.setAttendance(Jugador.ASISTENCIA_ASISTE);
                    notifyDataSetChanged();
                }
            });
            btSuplente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BuildConfig.APP_FLAVOR.isHealthCheckEnabled() && jugador.hasHealthCheck() && !jugador.isHealthPassed()) {
                        new ErrorDialog(R.string.error_health_not_passed).show(context);
                        return;
                    }
                    jugador.setAttendanceType(Jugador.ASISTENCIA_TIPO_SUPLENTE);
                    jugador.setAttendance(Jugador.ASISTENCIA_ASISTE);
                    notifyDataSetChanged();
                }
            });
            // Switching attendance on makes the player an attending starter; switching it off sets
            // the type to unspecified and marks the player as absent.
            switchAsiste.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    if (BuildConfig.APP_FLAVOR.isHealthCheckEnabled() && jugador.hasHealthCheck() && !jugador.isHealthPassed()) {
                        // Undo the check: the player cannot attend without a passed health check
                        buttonView.post(() -> buttonView.setChecked(false));
                        // Each setChecked(false) re-enters this listener with isChecked false,
                        // which records the player as absent with an unspecified type.
                        new ErrorDialog(R.string.error_health_not_passed).showWithCallback(context, () -> { buttonView.setChecked(false); return Unit.INSTANCE; });
                        return;
                    }
                    jugador.setAttendanceType(Jugador.ASISTENCIA_TIPO_TITULAR);
                    jugador.setAttendance(Jugador.ASISTENCIA_ASISTE);
                } else {
                    jugador.setAttendanceType(Jugador.ASISTENCIA_TIPO_SIN_ESPECIFICAR);
                    jugador.setAttendance(Jugador.ASISTENCIA_NO_ASISTE);
                }
                notifyDataSetChanged();
            });
            switchCaptain.setChecked(jugador.isCaptain());
            // Only one captain: clear the flag on every player before setting this one
            switchCaptain.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The loop covers allPlayers, not only the filtered rows, so a captain hidden by
                // the filter is cleared too. Turning this switch off leaves the team with no
                // captain.
                CollectionsKt.forEach(allPlayers, playerToUncheck -> { playerToUncheck.setCaptain(false); return Unit.INSTANCE; });
                jugador.setCaptain(isChecked);
                notifyDataSetChanged();
            });

            // The health badge shows one state, tested in the order pending, failed, passed, and
            // is hidden when none applies.
            TextView healthStatusTextView = fila.findViewById(R.id.health);
            if (jugador.isHealthPending()) {
                healthStatusTextView.setVisibility(View.VISIBLE);
                healthStatusTextView.setText(R.string.health_pending);
                styleTextWithIcon(healthStatusTextView, Color.argb(255, 153, 153, 153));
                setRoundedBackground(healthStatusTextView, Color.argb(255, 242, 242, 242));
            } else if (jugador.isHealthFailed()) {
                healthStatusTextView.setVisibility(View.VISIBLE);
                healthStatusTextView.setText(R.string.health_failed);
                styleTextWithIcon(healthStatusTextView, Color.argb(255, 246, 113, 113));
                setRoundedBackground(healthStatusTextView, Color.argb(255, 252, 229, 229));
            } else if (jugador.isHealthPassed()) {
                healthStatusTextView.setVisibility(View.VISIBLE);
                healthStatusTextView.setText(R.string.health_passed);
                styleTextWithIcon(healthStatusTextView, Color.argb(255, 37, 189, 34));
                // The passed badge reuses its text colour at alpha 26 of 255 as a translucent
                // fill.
                setRoundedBackground(healthStatusTextView, Color.argb(26, 37, 189, 34));
            } else {
                healthStatusTextView.setVisibility(View.GONE);
            }
        }
        return (fila);
    }

    /**
     * The counters scan allPlayers and ignore the active filter, so countSuspended plus
     * countNotSuspended always equals the size of the full list.
     */
    public int countSuspended() {
        return CollectionsKt.count(allPlayers, j -> j.getSuspended() == Jugador.SANCIONADO);
    }

    public int countNotSuspended() {
        return CollectionsKt.count(allPlayers, j -> j.getSuspended() != Jugador.SANCIONADO);
    }

    public int countSubstitutes() {
        return CollectionsKt.count(allPlayers, Jugador::isSubstitute);
    }

    public int countStarters() {
        return CollectionsKt.count(allPlayers, Jugador::isStarter);
    }

    /**
     * Returns a new list holding the same Jugador objects. Adding or removing entries in it does
     * not change this adapter, but edits to a player do.
     */
    public ArrayList getPlayersCopy() {
        return new ArrayList<>(allPlayers);
    }

    public void showOnlyThisTeam() {
        filterFromThisTeam = true;
        filterImported = false;
        updateFilteredPlayers();
    }

    public void showImportedOnly() {
        filterFromThisTeam = false;
        filterImported = true;
        updateFilteredPlayers();
    }
}

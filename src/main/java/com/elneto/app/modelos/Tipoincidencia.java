/*
 * Describes an incident type with an id, a name and whether a second player is involved. It is
 * built from JSON or rebuilt from a Parcel, so it can be passed between Android components.
 */
package com.elneto.app.modelos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Tipoincidencia implements Parcelable {
    private int id;
    private String nombre;
    private boolean segundoJugador;

    public Tipoincidencia(JSONObject obj){
        id = obj.optInt("id");
        nombre = obj.optString("nombre");
        // True only for the text "1", which a number 1 or the string "1" gives. A missing key
        // gives "", and so false.
        segundoJugador = "1".equals(obj.optString("segundo_jugador"));
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public boolean isSegundoJugador() {
        return segundoJugador;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The Parcel constructor reads in this same order: int, string, byte. Changing one side
        // without the other misreads every field.
        dest.writeInt(this.id);
        dest.writeString(this.nombre);
        dest.writeByte((byte) (this.segundoJugador ? 1 : 0));
    }

    protected Tipoincidencia(Parcel in) {

        this.id = in.readInt();
        this.nombre = in.readString();
        this.segundoJugador = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Tipoincidencia> CREATOR = new Parcelable.Creator<Tipoincidencia>() {
        @Override
        public Tipoincidencia createFromParcel(Parcel source) {
            return new Tipoincidencia(source);
        }

        @Override
        public Tipoincidencia[] newArray(int size) {
            return new Tipoincidencia[size];
        }
    };
}

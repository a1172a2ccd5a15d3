/*
 * Holds the numeric sport identifiers as named constants, so code can compare a sport id against a
 * name instead of a bare number. The class has no state or methods.
 */
package com.elneto.app.modelos;

public class Deporte
{

    /**
     * Declared in no numeric order; the values 1 through 37 each appear once, plus 41 and 44, so
     * no two sports share an id and a switch over these constants has no duplicate labels.
     */
    public static final int ID_ATLETISMO = 22;
    public static final int ID_BADMINTON = 13;
    public static final int ID_BALONCESTO = 4;
    public static final int ID_BALONCESTO_3 = 25;
    public static final int ID_BALONMANO = 17;
    public static final int ID_BOLOS_CARTAGENEROS = 24;
    public static final int ID_BOLOS_HUERTANOS = 23;
    public static final int ID_BOXEO = 20;
    public static final int ID_BASEBALL = 37;
    public static final int ID_CALICHE = 26;
    public static final int ID_CAMPO_TRAVES = 27;
    public static final int ID_CICLISMO = 8;
    public static final int ID_DUATLON = 28;
    public static final int ID_FUTBOLIN = 41;
    public static final int ID_FUTBOL_11 = 3;
    public static final int ID_FUTBOL_5 = 15;
    public static final int ID_FUTBOL_7 = 2;
    public static final int ID_FUTBOL_8 = 16;
    public static final int ID_FUTBOL_SALA = 1;
    public static final int ID_GRECORROMANA = 31;
    public static final int ID_JUGGER = 10;
    public static final int ID_LUCHA = 29;
    public static final int ID_MATE = 19;
    public static final int ID_MULTIDEPORTE = 30;
    public static final int ID_PADEL = 9;
    public static final int ID_PETANCA = 33;
    public static final int ID_RUGBY = 18;
    public static final int ID_ORIENTACION = 32;
    public static final int ID_RUNNING = 7;
    public static final int ID_TENIS = 5;
    public static final int ID_TENIS_MESA = 6;
    public static final int ID_TIRO_PLATO = 12;
    public static final int ID_TRIATLON = 34;
    public static final int ID_VOLEIBOL = 11;
    public static final int ID_VOLEIBOL_PLAYA = 35;
    public static final int ID_WATERPOLO = 14;
    public static final int ID_GOLF = 44;
    public static final int ID_AJEDREZ = 21;
    public static final int ID_DOMINO = 36;

}

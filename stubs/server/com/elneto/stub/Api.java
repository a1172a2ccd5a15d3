package com.elneto.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The API paths of the stand-in: each answer is computed from the server's state and the request,
 * in the envelope {code, op, message, content}. Not thread-safe: the server calls it under its lock.
 */
final class Api {

    /** A failure, answered with its code and its message for the user. */
    private static final class Fallo extends RuntimeException {
        /**
         * The envelope code sent back, such as 99 for no session, 404 for something not found and
         * 422 for a bad parameter.
         */
        final int code;

        Fallo(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final ServidorStub servidor;
    /**
     * These fields are reset by each atender call and read by the handlers instead of being passed
     * along; usuario is 0 without a session, and mensaje is the success message a handler may set.
     */
    private JsonObject e;
    private Map<String, String> p;
    private int usuario;
    private String mensaje;

    Api(ServidorStub servidor) {
        this.servidor = servidor;
    }

    JsonObject atender(String ruta, Map<String, String> p, Integer usuario) {
        this.e = servidor.estado;
        this.p = p;
        // Null is kept as 0 for the handlers' comparisons with user_id, while the session check
        // just below tests the argument itself.
        this.usuario = usuario == null ? 0 : usuario;
        this.mensaje = "";
        try {
            // Only login, account recovery and the contactar_ routes work without a session.
            boolean publica = ruta.equals("arbitros/login") || ruta.equals("usuarios/recuperar_cuenta") || ruta.startsWith("usuarios/contactar_");
            if (!publica && usuario == null)
                throw new Fallo(99, "Tu sesión ha caducado");
            JsonObject content = despachar(ruta);
            // Success is always code 0, with whatever mensaje the handler left, empty by default.
            return obj("code", 0, "op", 0, "message", mensaje, "content", content);
        } catch (Fallo f) {
            // Content is an empty object, so a failure keeps the same envelope shape.
            return obj("code", f.code, "op", 0, "message", f.getMessage(), "content", new JsonObject());
        } catch (RuntimeException x) {
            // Any other runtime failure of a handler, such as a missing field in the state, is
            // logged and answered as 500; changes the handler already made to the state stay, as
            // nothing is rolled back.
            x.printStackTrace();
            return obj("code", 500, "op", 0, "message", "No se pudo atender la petición", "content", new JsonObject());
        }
    }

    private JsonObject despachar(String ruta) {
        // Routes are matched exactly; only the contactar_ family is matched by prefix, in the
        // default branch, and an unknown route gives 404.
        switch (ruta) {
            case "arbitros/login": return login();
            case "usuarios/recuperar_cuenta": return recuperarCuenta();
            case "token_login": return obj("token", servidor.nuevoTokenWeb(usuario));
            case "arbitros/partidos_pendientes": return partidos(false);
            case "arbitros/partidos_finalizados": return partidos(true);
            case "arbitros/timeline_prepartido": return timeline();
            case "arbitros/editar_asistencia": return editarAsistencia();
            case "arbitros/confirmar_acta": return confirmarActa();
            case "juegos/agregar_observacionpartido": return agregarObservacion();
            case "arbitros/alternar_aplazar_partido": return alternarAplazar();
            case "arbitros/alternar_cancelar_partido": return alternarCancelar();
            case "arbitros/jugadores_prepartido": return prepartido(false);
            case "arbitros/personal_prepartido": return prepartido(true);
            case "arbitros/enviar_asistencias_prepartido": return enviarAsistencias();
            case "arbitros/buscar_jugadores_importar": return buscarImportar(false);
            case "arbitros/buscar_personal_importar": return buscarImportar(true);
            case "arbitros/importar_jugador": return importar();
            case "arbitros/ficha_jugador": return ficha();
            case "juegos": return juego();
            case "juegos/acta_juego": return obj("juego", vistaPartido(partido("juego_id")));
            case "arbitros/enviar_acta": return enviarActa();
            case "juegos/datos_minuto_minuto": return datosMinuto();
            case "juegos/minuto_minuto": return minutos();
            case "juegos/crear_minuto_minuto": return crearMinuto();
            case "juegos/borrar_minuto_minuto": return borrarMinuto();
            case "torneo/estadisticas/partido": return estadisticas(false);
            case "torneos/estadisticas_personal_partido": return estadisticas(true);
            case "juegos/editar_estadisticas_jugador": return editarEstadisticas();
            case "juegos/datos_estadisticas_partido": return datosEstadisticasEquipos();
            // A deep copy, so the answer does not hold the stored array itself.
            case "juegos/estadisticas_equipos": return obj("estadisticas_equipos", partido("juego_id").get("estadisticas_equipos").deepCopy());
            case "juegos/crear_estadistica_equipo": return crearEstadisticaEquipo();
            case "usuarios/notificaciones": return notificaciones();
            case "usuarios/aviso_clic": return avisoClic();
            case "juegos/listar_observacionpartidos": return observaciones();
            default:
                if (ruta.startsWith("usuarios/contactar_"))
                    return contactar();
                throw new Fallo(404, "Servicio desconocido: " + ruta);
        }
    }

    // ---- account

    private JsonObject login() {
        // The email is compared trimmed and ignoring case; the password must match exactly.
        JsonObject u = usuarioPorEmail(p.get("email"));
        if (u == null || !s(u, "password").equals(p.get("password")))
            throw new Fallo(1, "El email o la contraseña no son correctos");
        // The referee check runs only when the request sends arbitro as true or 1; a user who is
        // not a referee then gets code 201.
        if (logico("arbitro") && !u.get("arbitro").getAsBoolean())
            throw new Fallo(201, "Tu cuenta no está autorizada como árbitro");
        return obj("id", n(u, "id"), "session", servidor.nuevaSesion(n(u, "id")));
    }

    private JsonObject recuperarCuenta() {
        if (usuarioPorEmail(p.get("email")) == null)
            throw new Fallo(11, "No hay ninguna cuenta con ese email");
        // Nothing is stored or sent here; only the reply message is set.
        mensaje = "Te hemos enviado un email a " + p.get("email") + " para recuperar tu cuenta";
        return new JsonObject();
    }

    private JsonObject contactar() {
        // A missing or blank message is refused before anything is stored.
        if (p.get("mensaje") == null || p.get("mensaje").trim().isEmpty())
            throw new Fallo(422, "Escribe tu mensaje");
        // entero makes a missing or non-numeric aplicacion_id a 422; a missing email_contacto is
        // left out of the record, since obj skips null values.
        e.getAsJsonArray("contactos").add(obj("aplicacion_id", entero("aplicacion_id"), "mensaje", p.get("mensaje"),
                "email_contacto", p.get("email_contacto"), "fecha", ahora()));
        mensaje = "Hemos recibido tu mensaje";
        return new JsonObject();
    }

    private JsonObject notificaciones() {
        JsonArray lista = new JsonArray();
        // Copies, so nothing done to the answer reaches the stored notifications.
        for (JsonObject a : lista(e, "notificaciones"))
            if (n(a, "user_id") == usuario)
                lista.add(a.deepCopy());
        return obj("notificaciones", lista);
    }

    private JsonObject avisoClic() {
        for (JsonObject a : lista(e, "notificaciones"))
            if (n(a, "user_id") == usuario && n(a, "id") == entero("aviso_id")) {
                // The first click stamps both dates; later clicks keep them, since only empty ones
                // are set.
                for (String clave : new String[]{"fecha_clic", "fecha_lectura"})
                    if (s(a, clave).isEmpty())
                        a.addProperty(clave, ahora());
                return new JsonObject();
            }
        throw new Fallo(404, "La notificación no existe");
    }

    // ---- matches

    private JsonObject partidos(boolean finalizados) {
        List<JsonObject> elegidos = new ArrayList<>();
        for (JsonObject m : lista(e, "partidos")) {
            // Estado 2 or 5 counts as finished; any other value is pending.
            boolean terminado = n(m, "estado") == 2 || n(m, "estado") == 5;
            // Only matches the user referees are taken, and with juego_id just that one, compared
            // as text with the match id.
            if (arbitraje(m) != null && terminado == finalizados
                    && (p.get("juego_id") == null || p.get("juego_id").equals(String.valueOf(n(m, "id")))))
                elegidos.add(m);
        }
        // Fecha strings in yyyy-MM-dd HH:mm:ss sort the same as the times they name, so pending
        // matches come soonest first and finished ones newest first: 2027-01-09 18:30:00 goes
        // before 2027-01-16 12:00:00 in the pending list and after it in the finished one.
        Comparator<JsonObject> porFecha = Comparator.comparing(m -> s(m, "fecha"));
        elegidos.sort(finalizados ? porFecha.reversed() : porFecha);
        JsonArray juegos = new JsonArray();
        for (JsonObject m : elegidos)
            juegos.add(vistaPartido(m));
        return obj("juegos", juegos);
    }

    private JsonObject timeline() {
        JsonObject m = partido("juego_id");
        JsonArray tarjetas = new JsonArray();
        // Type 40 cards, one per referee of the match, each with that referee's attendance answer.
        for (JsonObject a : lista(m, "arbitros")) {
            JsonObject u = porId(lista(e, "usuarios"), n(a, "user_id"));
            tarjetas.add(tarjeta(40, n(u, "id"), obj("arbitro_nombre", s(u, "nombre"), "arbitro_avatar", img(s(u, "avatar")),
                    "arbitro_tipo", s(a, "tipo"), "arbitro_asistencia", n(a, "asistencia"), "arbitro_user_id", n(u, "id"))));
        }
        // Type 41 cards, one per team, orden 1 then 2, with its captain for this match and whether
        // its attendance was sent.
        for (int orden = 1; orden <= 2; orden++) {
            JsonObject eq = equipo(m, orden);
            tarjetas.add(tarjeta(41, n(eq, "id"), obj("equipo_nombre", s(eq, "nombre"), "img", img(s(eq, "img")), "equipo_id", n(eq, "id"),
                    "capitan_id", capitan(m, n(eq, "id")), "orden", orden, "asistencias_equipo", n(m, "asistencias_equipo" + orden))));
        }
        // Type 42 shows the result, for example "3 - 1", only once a report has been sent
        // (acta_por not 0); before that it is empty.
        tarjetas.add(tarjeta(42, n(m, "id"), obj("resultado", n(m, "acta_por") == 0 ? "" : s(m, "resultado_1") + " - " + s(m, "resultado_2"))));
        // Types 43 to 46 follow this order: 43 minute by minute, 44 player statistics, 45
        // observations, 46 team statistics.
        String[] escritos = {"minuto_minuto", "estadisticas", "observaciones", "estadisticas_equipos"};
        for (int i = 0; i < escritos.length; i++) {
            JsonElement escrito = m.get(escritos[i]);
            // estadisticas is stored as an object keyed by person id and the others as arrays;
            // either counts as completed when not empty, so an estadisticas of {} gives false.
            boolean completado = escrito.isJsonArray() ? escrito.getAsJsonArray().size() > 0 : escrito.getAsJsonObject().size() > 0;
            tarjetas.add(tarjeta(43 + i, n(m, "id"), obj("completado", completado)));
        }
        return obj("timeline_prepartido", tarjetas);
    }

    private JsonObject editarAsistencia() {
        JsonObject m = partido("partido_id");
        int asistencia = entero("asistencia_estado");
        // Only the answers 0, 1 and 2 are taken.
        if (asistencia < 0 || asistencia > 2)
            throw new Fallo(422, "Respuesta de asistencia no válida");
        // partido has already made sure the user referees this match, so the entry is there; only
        // the user's own answer changes.
        arbitraje(m).addProperty("asistencia", asistencia);
        return new JsonObject();
    }

    private JsonObject confirmarActa() {
        JsonObject m = partido("partido_id");
        // Estado 2 moves the match to the finished list of partidos.
        m.addProperty("estado", 2);
        m.addProperty("acta_confirmada", true);
        mensaje = "Acta confirmada";
        return new JsonObject();
    }

    private JsonObject agregarObservacion() {
        JsonObject m = partido("partido_id");
        String tipo = p.get("tipo");
        // The type must be one of the state's tipos_observacion, compared as a string; a missing
        // tipo is compared as the text null.
        if (!e.getAsJsonArray("tipos_observacion").contains(new JsonPrimitive(String.valueOf(tipo))))
            throw new Fallo(422, "Tipo de observación no válido");
        m.getAsJsonArray("observaciones").add(obj("id", nuevoId(), "tipo", tipo, "mensaje", p.getOrDefault("mensaje", ""),
                "user_id", usuario, "fecha", ahora()));
        return new JsonObject();
    }

    private JsonObject alternarAplazar() {
        JsonObject m = partido("partido_id");
        // Flips the stored boolean; vistaPartido sends it as "1" or "0".
        m.addProperty("aplazado", !m.get("aplazado").getAsBoolean());
        return new JsonObject();
    }

    private JsonObject alternarCancelar() {
        JsonObject m = partido("partido_id");
        // Estado 4 is cancelled; toggling back always gives 0, so a match at estado 2 goes 2, then
        // 4, then 0.
        m.addProperty("estado", n(m, "estado") == 4 ? 0 : 4);
        return new JsonObject();
    }

    private JsonObject juego() {
        JsonObject m = partido("juego_id");
        // Both rosters hold players only, with their attendance in this match.
        return obj("juego", vistaPartido(m), "equipo1", plantilla(m, n(m, "equipo_1"), false),
                "equipo2", plantilla(m, n(m, "equipo_2"), false));
    }

    private JsonObject enviarActa() {
        // The report comes as JSON text in the partido parameter; its own juego_id picks the
        // match, which the user must referee.
        JsonObject acta = json("partido").getAsJsonObject();
        JsonObject m = partido(n(acta, "juego_id"));
        // Only the keys the report carries overwrite the stored ones; the others keep their
        // values.
        for (String clave : new String[]{"resultado_1", "resultado_2", "puntos_ganar", "puntos_empatar", "puntos_perder"})
            if (s(acta, clave) != null)
                m.addProperty(clave, s(acta, clave));
        JsonArray parciales = new JsonArray();
        // The partials are replaced as a whole, in the order sent. One whose resultado1_id names a
        // stored partial keeps that id, any other gets a new one, and orden is renumbered from 1.
        // Sending [A with id 12, B without id] gives A id 12 with orden 1 and B the next id with
        // orden 2; a stored partial that is not sent is dropped.
        for (JsonObject enviado : lista(acta, "parciales")) {
            JsonObject previo = porId(lista(m, "parciales"), numero(s(enviado, "resultado1_id")));
            parciales.add(obj("id", previo != null ? n(previo, "id") : nuevoId(), "nombre", s(enviado, "resultado_nombre"),
                    "orden", parciales.size() + 1, "puntuacion_1", s(enviado, "puntuacion_1"), "puntuacion_2", s(enviado, "puntuacion_2"),
                    "fecha_inicio", s(enviado, "resultado_fecha_inicio")));
        }
        m.add("parciales", parciales);
        // acta_por marks the report as sent by this user; timeline, vistaPartido and informe treat
        // 0 as still pending.
        m.addProperty("acta_por", usuario);
        mensaje = "Acta enviada";
        return new JsonObject();
    }

    // ---- rosters and attendance

    private JsonObject prepartido(boolean personal) {
        JsonObject m = partido("partido_id");
        // equipo_orden is 1 or 2; the rows are that team's players, or its staff when personal is
        // true, and match 3 with person 45 gives row id 3045.
        JsonArray filas = plantilla(m, n(equipo(m, entero("equipo_orden")), "id"), personal);
        // a row of the match's roster has an id of its own; jugador_id names the person
        for (JsonElement fila : filas)
            fila.getAsJsonObject().addProperty("id", n(m, "id") * 1000 + n(fila.getAsJsonObject(), "jugador_id"));
        return obj("jugadores", filas);
    }

    private JsonObject enviarAsistencias() {
        JsonObject m = partido("partido_id");
        int orden = entero("equipo_orden");
        // Called only so that an equipo_orden other than 1 or 2 is refused with 422.
        equipo(m, orden);
        JsonArray enviados = json("equipo").getAsJsonArray();
        // Every sent person is checked first, so one who plays in neither team fails the request
        // before any attendance is written.
        for (JsonElement x : enviados)
            persona(m, n(x.getAsJsonObject(), "jugador_id"));
        for (JsonElement x : enviados) {
            JsonObject enviado = x.getAsJsonObject();
            // convocado makes the person's entry for this match on first use; asistencia,
            // asistencia_tipo and capitan are stored as numbers, dorsal as text.
            JsonObject c = convocado(m, persona(m, n(enviado, "jugador_id")));
            for (String clave : new String[]{"asistencia", "asistencia_tipo", "capitan"})
                c.addProperty(clave, n(enviado, clave));
            c.addProperty("dorsal", s(enviado, "dorsal"));
        }
        // Marks this team's attendance as sent, which its timeline card shows.
        m.addProperty("asistencias_equipo" + orden, 1);
        mensaje = "Asistencias guardadas";
        return new JsonObject();
    }

    private JsonObject buscarImportar(boolean personal) {
        JsonObject destino = porIdOFallo("equipos", entero("equipo_id"), "El equipo no existe");
        int equipo = n(destino, "id");
        // The search is trimmed and lower-cased, and an empty one matches every candidate: "  ANA
        // " looks for "ana" in name, dni and licence joined together.
        String busqueda = p.getOrDefault("busqueda", "").trim().toLowerCase();
        JsonArray jugadores = new JsonArray();
        // Candidates share the personal flag, belong to another team of the destination's
        // tournament, are not imports themselves and have not yet been imported into the
        // destination.
        for (JsonObject f : lista(e, "jugadores"))
            if (f.get("personal").getAsBoolean() == personal && n(f, "equipo_id") != equipo && s(f, "created_from") == null
                    && n(equipo(n(f, "equipo_id")), "torneo_id") == n(destino, "torneo_id")
                    && importado(equipo, n(f, "id")) == null
                    && (s(f, "nombre") + " " + s(f, "dni") + " " + s(f, "licencia")).toLowerCase().contains(busqueda))
                jugadores.add(vistaPersona(f, null));
        return obj("jugadores", jugadores);
    }

    private JsonObject importar() {
        JsonObject origen = porIdOFallo("jugadores", entero("jugador_id"), "La ficha no existe");
        int equipo = n(porIdOFallo("equipos", entero("equipo_id"), "El equipo no existe"), "id");
        // A person already in the team, or already copied into it, is refused with 422.
        if (n(origen, "equipo_id") == equipo || importado(equipo, n(origen, "id")) != null)
            throw new Fallo(422, s(origen, "nombre") + " ya está en el equipo");
        // The import is a copy with a new id, the destination team, no captaincy and created_from
        // set to the source id as text, which importado and buscarImportar look for.
        JsonObject copia = origen.deepCopy();
        copia.addProperty("id", nuevoId());
        copia.addProperty("equipo_id", equipo);
        copia.addProperty("capitan", 0);
        copia.addProperty("created_from", String.valueOf(n(origen, "id")));
        e.getAsJsonArray("jugadores").add(copia);
        mensaje = s(origen, "nombre") + " importado";
        return new JsonObject();
    }

    private JsonObject ficha() {
        JsonObject f = porIdOFallo("jugadores", entero("jugador_id"), "La ficha no existe");
        JsonObject v = vistaPersona(f, null);
        JsonArray incidencias = new JsonArray();
        // Statistic types come from the tournament of the person's team, the staff ones for staff;
        // values are summed over every match in the state.
        for (JsonObject tipo : tiposEstadistica(torneo(n(equipo(n(f, "equipo_id")), "torneo_id")), f.get("personal").getAsBoolean())) {
            Integer total = null;
            for (JsonObject m : lista(e, "partidos")) {
                JsonObject valores = m.getAsJsonObject("estadisticas").getAsJsonObject(String.valueOf(n(f, "id")));
                // numero turns a value that is not a number into 0, so "2" and "x" sum to 2.
                if (valores != null && valores.has(String.valueOf(n(tipo, "id"))))
                    total = (total == null ? 0 : total) + numero(s(valores, String.valueOf(n(tipo, "id"))));
            }
            // A type with no value in any match is left out, unlike one whose values sum to 0.
            if (total != null)
                incidencias.add(obj("nombre", s(tipo, "nombre"), "valor", String.valueOf(total)));
        }
        v.add("incidencias", incidencias);
        return obj("jugador", v);
    }

    // ---- minute by minute

    private JsonObject datosMinuto() {
        JsonObject m = partido("juego_id");
        JsonObject datos = new JsonObject();
        JsonArray nombres = new JsonArray();
        JsonObject ids = new JsonObject();
        // Partial names in their stored order.
        for (JsonObject parcial : lista(m, "parciales"))
            nombres.add(s(parcial, "nombre"));
        for (int orden = 1; orden <= 2; orden++) {
            JsonObject eq = equipo(m, orden);
            datos.add("equipo_" + orden, obj("equipo_id", n(eq, "id"), "equipo_nombre", s(eq, "nombre"), "avatar", img(s(eq, "img")),
                    "orden", orden, "tipo_competicion", n(m, "tipo_competicion")));
            // Players and staff come with their attendance in this match.
            datos.add("jugadores_" + orden, plantilla(m, n(eq, "id"), false));
            datos.add("personal_" + orden, plantilla(m, n(eq, "id"), true));
            JsonArray idsEquipo = new JsonArray();
            // Both teams get the same list of the match's partial ids, keyed by their team id.
            for (JsonObject parcial : lista(m, "parciales"))
                idsEquipo.add(n(parcial, "id"));
            ids.add(String.valueOf(n(eq, "id")), idsEquipo);
        }
        datos.add("tipos_incidencias", torneo(m).get("tipos_incidencias").deepCopy());
        datos.add("parciales", obj("nombres_parciales", nombres, "ids_parciales", ids));
        return obj("minuto_a_minuto", datos);
    }

    private JsonObject minutos() {
        JsonObject m = partido("juego_id");
        List<JsonObject> vistas = new ArrayList<>();
        // Each stored incident is joined with its type name from the tournament and with its
        // partial's name and order.
        for (JsonObject x : lista(m, "minuto_minuto")) {
            JsonObject parcial = porId(lista(m, "parciales"), n(x, "resultado_id"));
            JsonObject v = obj("id", n(x, "id"), "juego_id", n(m, "id"), "tipo_incidencia_id", n(x, "tipo_incidencia_id"),
                    "tipo_incidencia_nombre", s(porId(lista(torneo(m), "tipos_incidencias"), n(x, "tipo_incidencia_id")), "nombre"),
                    "resultado_id", n(x, "resultado_id"), "resultado_nombre", s(parcial, "nombre"), "resultado_orden", n(parcial, "orden"),
                    "minuto", n(x, "minuto"), "segundo", n(x, "segundo"), "descripcion", s(x, "descripcion"), "equipo_id", n(x, "equipo_id"));
            // The first person and, when set, the second get id (as text), name, dorsal and avatar
            // from their roster view; an id of 0, or one not found, adds nothing.
            for (String jugador : new String[]{"jugador", "jugador_2"}) {
                JsonObject f = porId(lista(e, "jugadores"), n(x, jugador + "_id"));
                if (f != null) {
                    JsonObject persona = vistaPersona(f, m);
                    v.addProperty(jugador + "_id", String.valueOf(n(f, "id")));
                    v.addProperty(jugador + "_nombre", s(persona, "nombre"));
                    v.addProperty(jugador + "_dorsal", s(persona, "dorsal"));
                    v.addProperty(jugador + "_avatar", s(persona, "avatar"));
                }
            }
            vistas.add(v);
        }
        // Sorted by partial order, then minute, then second; the id breaks ties, and ids grow as
        // incidents are created, so equal times keep creation order.
        vistas.sort(Comparator.<JsonObject>comparingInt(v -> n(v, "resultado_orden")).thenComparingInt(v -> n(v, "minuto"))
                .thenComparingInt(v -> n(v, "segundo")).thenComparingInt(v -> n(v, "id")));
        JsonArray lista = new JsonArray();
        for (JsonObject v : vistas) {
            // orden is 1 for an incident of equipo_1 and 2 for any other team.
            v.addProperty("orden", n(v, "equipo_id") == n(m, "equipo_1") ? 1 : 2);
            lista.add(v);
        }
        return obj("minuto_minuto", lista);
    }

    private JsonObject crearMinuto() {
        JsonObject m = partido("juego_id");
        JsonObject jugador = persona(m, entero("jugador_id"));
        // The second person is optional, 0 without one, but must play in this match when given.
        int jugador2 = p.containsKey("segundo_jugador_id") ? n(persona(m, entero("segundo_jugador_id")), "id") : 0;
        int tipo = entero("tipo_incidencia_id");
        // The type must be one of the tournament's tipos_incidencias, else 404.
        if (porId(lista(torneo(m), "tipos_incidencias"), tipo) == null)
            throw new Fallo(404, "El tipo de incidencia no existe");
        // resultado_id must name a partial of this match; a missing or non-numeric one reads as 0
        // and is refused with 422.
        if (porId(lista(m, "parciales"), numero(p.get("resultado_id"))) == null)
            throw new Fallo(422, "Elige un parcial");
        // The team is the person's own team, not a parameter.
        m.getAsJsonArray("minuto_minuto").add(obj("id", nuevoId(), "tipo_incidencia_id", tipo, "jugador_id", n(jugador, "id"),
                "jugador_2_id", jugador2, "equipo_id", n(jugador, "equipo_id"), "resultado_id", numero(p.get("resultado_id")),
                "minuto", entero("minuto"), "segundo", entero("segundo"), "descripcion", p.getOrDefault("descripcion", "")));
        return new JsonObject();
    }

    private JsonObject borrarMinuto() {
        int id = entero("minutoaminuto_id");
        // Every match is searched, but only one the user referees can lose an incident; any other
        // gives 404 as if it did not exist.
        for (JsonObject m : lista(e, "partidos"))
            for (JsonObject x : lista(m, "minuto_minuto"))
                if (n(x, "id") == id && arbitraje(m) != null) {
                    // The loop walks a list built by lista, and the method returns right after the
                    // removal.
                    m.getAsJsonArray("minuto_minuto").remove(x);
                    return new JsonObject();
                }
        throw new Fallo(404, "La incidencia no existe");
    }

    // ---- statistics

    private JsonObject estadisticas(boolean personal) {
        JsonObject m = partido("juego_id");
        // The tournament's type order fixes the order of the names, the ids and each person's
        // values.
        List<JsonObject> tipos = tiposEstadistica(torneo(m), personal);
        JsonArray nombres = new JsonArray();
        JsonArray ids = new JsonArray();
        for (JsonObject tipo : tipos) {
            nombres.add(s(tipo, "nombre"));
            ids.add(n(tipo, "id"));
        }
        JsonObject datos = obj("incidencias_nombre", nombres, "incidencias_id", ids);
        for (int orden = 1; orden <= 2; orden++) {
            JsonObject eq = equipo(m, orden);
            JsonArray jugadores = new JsonArray();
            for (JsonElement x : plantilla(m, n(eq, "id"), personal)) {
                JsonObject f = x.getAsJsonObject();
                JsonObject valores = m.getAsJsonObject("estadisticas").getAsJsonObject(String.valueOf(n(f, "id")));
                JsonArray incidencias = new JsonArray();
                // One value per type in that order, "" where none is stored: with types 5 and 6
                // and stored {"5":"2"}, the array is ["2",""].
                for (JsonObject tipo : tipos)
                    incidencias.add(valores != null && valores.has(String.valueOf(n(tipo, "id"))) ? s(valores, String.valueOf(n(tipo, "id"))) : "");
                // Attendance keys are copied only when this match's entry has them.
                JsonObject c = m.getAsJsonObject("convocatoria").getAsJsonObject(String.valueOf(n(f, "id")));
                // The dorsal comes from the roster view, so the match's own dorsal wins over the
                // record's; none gives "".
                JsonObject j = obj("jugador_id", n(f, "id"), "dorsal", s(f, "dorsal") == null ? "" : s(f, "dorsal"), "jugador_nombre", s(f, "nombre"),
                        "avatar", s(f, "avatar"), "sancionado", n(f, "sancionado"), "incidencias", incidencias);
                for (String clave : new String[]{"asistencia", "juega", "asistencia_tipo"})
                    if (c != null && c.has(clave))
                        j.addProperty(clave, n(c, clave));
                jugadores.add(j);
            }
            datos.add("equipo_" + orden, obj("equipo_nombre", s(eq, "nombre"), "equipo_id", String.valueOf(n(eq, "id")), "jugadores", jugadores));
        }
        return obj("estadisticas", datos);
    }

    private JsonObject editarEstadisticas() {
        JsonObject m = partido("juego_id");
        JsonObject enviado = json("jugador").getAsJsonObject();
        JsonObject f = persona(m, n(enviado, "id"));
        // The person must play in one of the two teams; their match entry is made on first use.
        JsonObject c = convocado(m, f);
        c.addProperty("asistencia", n(enviado, "asistencia"));
        c.addProperty("juega", n(enviado, "juega"));
        JsonObject valores = new JsonObject();
        // The sent values replace the stored ones as a whole, keyed by type id, so a type not sent
        // is dropped: sending only type 5 with "1" leaves {"5":"1"}.
        for (JsonObject incidencia : lista(enviado, "incidencias"))
            valores.addProperty(String.valueOf(n(incidencia, "tipo_incidencia_id")), s(incidencia, "valor"));
        m.getAsJsonObject("estadisticas").add(String.valueOf(n(f, "id")), valores);
        return new JsonObject();
    }

    private JsonObject datosEstadisticasEquipos() {
        JsonObject m = partido("juego_id");
        JsonArray parciales = new JsonArray();
        // Ids and orden go out as text.
        for (JsonObject parcial : lista(m, "parciales"))
            parciales.add(obj("id", String.valueOf(n(parcial, "id")), "nombre", s(parcial, "nombre"), "orden", String.valueOf(n(parcial, "orden"))));
        // Sent under the key minuto_a_minuto, with both teams' ids as text and their orden.
        return obj("minuto_a_minuto", obj("parciales", parciales,
                "equipo_1", obj("equipo_id", String.valueOf(n(m, "equipo_1")), "orden", 1),
                "equipo_2", obj("equipo_id", String.valueOf(n(m, "equipo_2")), "orden", 2)));
    }

    private JsonObject crearEstadisticaEquipo() {
        JsonObject m = partido("juego_id");
        // Parsing and then printing normalizes the numbers, so " 07" is stored and compared as
        // "7".
        String tipo = String.valueOf(entero("tipo_incidencia_id"));
        String equipo = String.valueOf(entero("equipo_id"));
        String parcial = String.valueOf(entero("parcial_id"));
        // The type, the team and the partial are all checked before anything is written.
        if (porId(lista(torneo(m), "tipos_estadisticas_equipo"), numero(tipo)) == null)
            throw new Fallo(404, "El tipo de estadística no existe");
        if (!equipo.equals(String.valueOf(n(m, "equipo_1"))) && !equipo.equals(String.valueOf(n(m, "equipo_2"))))
            throw new Fallo(404, "El equipo no juega este partido");
        if (porId(lista(m, "parciales"), numero(parcial)) == null)
            throw new Fallo(404, "El parcial no existe");
        // Type, team and partial together name one value: an existing one is overwritten,
        // otherwise a new entry is added, and a missing valor is stored as "".
        for (JsonObject x : lista(m, "estadisticas_equipos"))
            if (s(x, "tipo_incidencia_id").equals(tipo) && s(x, "equipo_id").equals(equipo) && s(x, "parcial_id").equals(parcial)) {
                x.addProperty("valor", p.getOrDefault("valor", ""));
                return new JsonObject();
            }
        m.getAsJsonArray("estadisticas_equipos").add(obj("tipo_incidencia_id", tipo, "parcial_id", parcial, "equipo_id", equipo,
                "valor", p.getOrDefault("valor", "")));
        return new JsonObject();
    }

    // ---- observations and the report page

    private JsonObject observaciones() {
        JsonArray lista = new JsonArray();
        for (JsonObject o : lista(partido("partido_id"), "observaciones")) {
            // The author is joined from the users; without an avatar, img is "".
            JsonObject autor = porId(lista(e, "usuarios"), n(o, "user_id"));
            lista.add(obj("id", n(o, "id"), "mensaje", s(o, "mensaje"), "autor_nombre", s(autor, "nombre"), "img", img(s(autor, "avatar")),
                    "fecha", s(o, "fecha"), "user_id", n(o, "user_id"), "tipo", s(o, "tipo")));
        }
        return obj("observaciones", lista);
    }

    /** The match report as plain HTML, or null for a match not of that tournament. */
    String informe(String torneo, int id) {
        // Not reached through atender, so it sets the state itself and checks no referee: the
        // tournament and the id are all it needs.
        e = servidor.estado;
        JsonObject m = porId(lista(e, "partidos"), id);
        // The tournament is compared as text, so "3" matches a torneo_id of 3.
        if (m == null || !torneo.equals(String.valueOf(n(m, "torneo_id"))))
            return null;
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Acta</title></head><body>");
        h.append("<h1>").append(html(s(equipo(m, 1), "nombre"))).append(" - ").append(html(s(equipo(m, 2), "nombre"))).append("</h1>");
        h.append("<p>").append(html(s(torneo(m), "nombre") + " · " + s(m, "jornada") + " · " + s(m, "fecha") + " · " + s(m, "lugar"))).append("</p>");
        // Reads pendiente until a report has been sent.
        h.append("<p>Resultado: ").append(html(n(m, "acta_por") == 0 ? "pendiente" : s(m, "resultado_1") + " - " + s(m, "resultado_2"))).append("</p>");
        h.append("<h2>Parciales</h2><ul>");
        for (JsonObject parcial : lista(m, "parciales"))
            h.append("<li>").append(html(s(parcial, "nombre") + ": " + s(parcial, "puntuacion_1") + " - " + s(parcial, "puntuacion_2"))).append("</li>");
        h.append("</ul><h2>Observaciones</h2><ul>");
        for (JsonObject o : lista(m, "observaciones"))
            h.append("<li>").append(html(s(o, "tipo") + ": " + s(o, "mensaje"))).append("</li>");
        return h.append("</ul></body></html>").toString();
    }

    // ---- views

    private JsonObject vistaPartido(JsonObject m) {
        JsonObject t = torneo(m);
        // The first referee listed is the one named on the match; arbitro_asistencia is the
        // signed-in user's own answer, 0 when the user is not one of its referees.
        JsonObject principal = porId(lista(e, "usuarios"), n(lista(m, "arbitros").get(0), "user_id"));
        // fecha is split by position: "2027-01-09 18:30:00" gives fecha_partido "2027-01-09" and
        // hora "18:30:00".
        JsonObject v = obj("id", n(m, "id"), "torneo_id", String.valueOf(n(t, "id")), "torneo_nombre", s(t, "nombre"),
                "torneo_jornada", s(m, "jornada"), "deporte_id", n(t, "deporte_id"), "deporte_nombre", s(t, "deporte_nombre"),
                "puntuacion_nombre", s(t, "puntuacion_nombre"), "editar_puntos", s(t, "editar_puntos"),
                "fecha", s(m, "fecha"), "fecha_partido", s(m, "fecha").substring(0, 10), "hora", s(m, "fecha").substring(11),
                "aplazado", m.get("aplazado").getAsBoolean() ? "1" : "0", "acta_confirmada", m.get("acta_confirmada").getAsBoolean() ? "1" : "0",
                "arbitro_nombre", s(principal, "nombre"), "arbitro_avatar", img(s(principal, "avatar")),
                "arbitro_asistencia", n(arbitraje(m), "asistencia"), "permisos", m.get("permisos").deepCopy());
        // Text keys go out only when stored; the numeric keys below always do, as 0 when missing.
        for (String clave : new String[]{"lugar", "latitud", "longitud", "resultado_1", "resultado_2", "puntos_ganar", "puntos_empatar", "puntos_perder"})
            if (s(m, clave) != null)
                v.addProperty(clave, s(m, clave));
        for (String clave : new String[]{"tipo_competicion", "estado", "acta_por", "asistencias_equipo1", "asistencias_equipo2"})
            v.addProperty(clave, n(m, clave));
        // capitan_N_id, capitan_nombre_N and img_N carry the id, name and image of team N.
        for (int orden = 1; orden <= 2; orden++) {
            JsonObject eq = equipo(m, orden);
            v.addProperty("capitan_" + orden + "_id", n(eq, "id"));
            v.addProperty("capitan_nombre_" + orden, s(eq, "nombre"));
            v.addProperty("img_" + orden, img(s(eq, "img")));
        }
        JsonArray parciales = new JsonArray();
        // Both resultado1_id and resultado2_id carry the partial's id as text; a missing score is
        // sent as "0".
        for (JsonObject parcial : lista(m, "parciales"))
            parciales.add(obj("resultado1_id", String.valueOf(n(parcial, "id")), "resultado2_id", String.valueOf(n(parcial, "id")),
                    "puntuacion_1", s(parcial, "puntuacion_1") == null ? "0" : s(parcial, "puntuacion_1"),
                    "puntuacion_2", s(parcial, "puntuacion_2") == null ? "0" : s(parcial, "puntuacion_2"),
                    "resultado_nombre", s(parcial, "nombre"), "resultado_fecha_inicio", s(parcial, "fecha_inicio")));
        v.add("parciales", parciales);
        return v;
    }

    /** A roster entry as the app's Jugador reads it; with a match, its attendance there. */
    private JsonObject vistaPersona(JsonObject f, JsonObject m) {
        // A deep copy, so the added keys do not reach the stored record.
        JsonObject v = f.deepCopy();
        JsonObject eq = equipo(n(f, "equipo_id"));
        v.addProperty("jugador_id", n(f, "id"));
        v.addProperty("avatar", img(s(f, "avatar")));
        v.addProperty("equipo_nombre", s(eq, "nombre"));
        v.addProperty("torneo_id", n(eq, "torneo_id"));
        v.addProperty("torneo_nombre", s(torneo(n(eq, "torneo_id")), "nombre"));
        JsonObject c = m == null ? null : m.getAsJsonObject("convocatoria").getAsJsonObject(String.valueOf(n(f, "id")));
        // With a match, the three attendance keys are always sent, as 0 when the person has no
        // entry there, since n of null is 0.
        if (m != null) {
            v.addProperty("asistencia", n(c, "asistencia"));
            v.addProperty("asistencia_tipo", n(c, "asistencia_tipo"));
            v.addProperty("juega", n(c, "juega"));
        }
        // The match entry's dorsal and captaincy override the record's; without a match, the
        // record's own stay.
        for (String clave : new String[]{"dorsal", "capitan"})
            if (c != null && c.has(clave))
                v.add(clave, c.get(clave));
        return v;
    }

    private JsonArray plantilla(JsonObject m, int equipo, boolean personal) {
        JsonArray l = new JsonArray();
        // Entries keep the order of the state's jugadores.
        for (JsonObject f : lista(e, "jugadores"))
            if (n(f, "equipo_id") == equipo && f.get("personal").getAsBoolean() == personal)
                l.add(vistaPersona(f, m));
        return l;
    }

    /** The id of the team's captain in that match, 0 without one. */
    private int capitan(JsonObject m, int equipo) {
        // Reads the roster view, so a captaincy set for this match wins over the record's.
        for (JsonElement j : plantilla(m, equipo, false))
            if (n(j.getAsJsonObject(), "capitan") == 1)
                return n(j.getAsJsonObject(), "jugador_id");
        return 0;
    }

    private static JsonObject tarjeta(int tipo, int modelo, JsonObject contenido) {
        return obj("tarjetatimeline_tipo", tipo, "modelo_id", modelo, "contenido", contenido);
    }

    // ---- state lookups

    JsonObject usuarioPorEmail(String email) {
        // Reads servidor.estado rather than e, so it works outside atender too.
        for (JsonObject u : lista(servidor.estado, "usuarios"))
            if (s(u, "email").equalsIgnoreCase(String.valueOf(email).trim()))
                return u;
        return null;
    }

    /** The match named by that parameter (or id), if the signed-in referee is one of its referees. */
    private JsonObject partido(String parametro) {
        return partido(entero(parametro));
    }

    private JsonObject partido(int id) {
        JsonObject m = porId(lista(e, "partidos"), id);
        // A missing match and one the user does not referee give the same 404.
        if (m == null || arbitraje(m) == null)
            throw new Fallo(404, "No arbitras ese partido");
        return m;
    }

    private JsonObject arbitraje(JsonObject m) {
        // Without a session usuario is 0, which matches only a referee entry whose user_id is 0 or
        // missing.
        for (JsonObject a : lista(m, "arbitros"))
            if (n(a, "user_id") == usuario)
                return a;
        return null;
    }

    private JsonObject equipo(JsonObject m, int orden) {
        if (orden != 1 && orden != 2)
            throw new Fallo(422, "Equipo no válido");
        return equipo(n(m, "equipo_" + orden));
    }

    private JsonObject equipo(int id) {
        // Null when no team has that id; n and s then read 0 and null from it.
        return porId(lista(e, "equipos"), id);
    }

    private JsonObject torneo(JsonObject m) {
        return torneo(n(m, "torneo_id"));
    }

    private JsonObject torneo(int id) {
        return porId(lista(e, "torneos"), id);
    }

    private static List<JsonObject> tiposEstadistica(JsonObject torneo, boolean personal) {
        return lista(torneo, personal ? "incidencias_personal" : "incidencias_jugador");
    }

    /** A person of one of the match's two teams. */
    private JsonObject persona(JsonObject m, int id) {
        JsonObject f = porId(lista(e, "jugadores"), id);
        if (f == null || (n(f, "equipo_id") != n(m, "equipo_1") && n(f, "equipo_id") != n(m, "equipo_2")))
            throw new Fallo(404, "Esa persona no está en este partido");
        return f;
    }

    private static JsonObject convocado(JsonObject m, JsonObject f) {
        JsonObject convocatoria = m.getAsJsonObject("convocatoria");
        String id = String.valueOf(n(f, "id"));
        // The entry is made empty on first use and returned live, so callers write straight into
        // the state.
        if (!convocatoria.has(id))
            convocatoria.add(id, new JsonObject());
        return convocatoria.getAsJsonObject(id);
    }

    private JsonObject importado(int equipo, int origen) {
        // created_from is stored as text, so the origin id is compared as text.
        for (JsonObject f : lista(e, "jugadores"))
            if (n(f, "equipo_id") == equipo && String.valueOf(origen).equals(s(f, "created_from")))
                return f;
        return null;
    }

    private JsonObject porIdOFallo(String coleccion, int id, String mensaje) {
        JsonObject o = porId(lista(e, coleccion), id);
        if (o == null)
            throw new Fallo(404, mensaje);
        return o;
    }

    private int nuevoId() {
        // One counter serves every collection: with siguiente_id 100, the call returns 100 and
        // leaves 101.
        int id = n(e, "siguiente_id");
        e.addProperty("siguiente_id", id + 1);
        return id;
    }

    private String img(String ruta) {
        // Stored paths are made absolute with the server's url; none or empty gives "".
        return ruta == null || ruta.isEmpty() ? "" : servidor.url() + ruta;
    }

    // ---- request parameters

    private int entero(String clave) {
        try {
            // A missing parameter becomes the text null and fails like any non-number, with 422; "
            // 12 " reads as 12.
            return Integer.parseInt(String.valueOf(p.get(clave)).trim());
        } catch (NumberFormatException x) {
            throw new Fallo(422, "Falta un dato o no es válido: " + clave);
        }
    }

    private boolean logico(String clave) {
        // Only the exact texts true and 1 count; anything else, a missing value included, is
        // false.
        return "true".equals(p.get(clave)) || "1".equals(p.get(clave));
    }

    private JsonElement json(String clave) {
        try {
            // Text that Gson cannot parse is refused with 422.
            return JsonParser.parseString(String.valueOf(p.get(clave)));
        } catch (RuntimeException x) {
            throw new Fallo(422, "Falta un dato o no es válido: " + clave);
        }
    }

    // ---- JSON helpers

    static JsonObject obj(Object... claveValor) {
        JsonObject o = new JsonObject();
        // Arguments come in key, value pairs. A null value leaves its key out, and a value that is
        // not JSON, a number or a boolean is stored as its toString text: obj("a", 1, "b", null)
        // gives {"a":1}.
        for (int i = 0; i < claveValor.length; i += 2) {
            String clave = (String) claveValor[i];
            Object valor = claveValor[i + 1];
            if (valor instanceof JsonElement)
                o.add(clave, (JsonElement) valor);
            else if (valor instanceof Number)
                o.addProperty(clave, (Number) valor);
            else if (valor instanceof Boolean)
                o.addProperty(clave, (Boolean) valor);
            else if (valor != null)
                o.addProperty(clave, valor.toString());
        }
        return o;
    }

    static String s(JsonObject o, String clave) {
        // Null for a missing object, a missing key or JSON null; a number reads as its text, 7 as
        // "7".
        JsonElement v = o == null ? null : o.get(clave);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    static int n(JsonObject o, String clave) {
        // 0 for a missing object, a missing key or JSON null; a string of digits reads as its
        // number, "12" as 12.
        JsonElement v = o == null ? null : o.get(clave);
        return v == null || v.isJsonNull() ? 0 : v.getAsInt();
    }

    private static int numero(String texto) {
        try {
            // Null, or text that is not an integer, gives 0 instead of failing.
            return Integer.parseInt(String.valueOf(texto).trim());
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    private static List<JsonObject> lista(JsonObject o, String clave) {
        // A new list on each call, empty when the key is absent; it holds the stored objects
        // themselves.
        List<JsonObject> l = new ArrayList<>();
        if (o != null && o.has(clave))
            for (JsonElement x : o.getAsJsonArray(clave))
                l.add(x.getAsJsonObject());
        return l;
    }

    private static JsonObject porId(List<JsonObject> l, int id) {
        // The first match wins; a record without an id counts as id 0.
        for (JsonObject o : l)
            if (n(o, "id") == id)
                return o;
        return null;
    }

    private static String ahora() {
        // Server local time, in the same text form as the stored dates.
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String html(String texto) {
        // & is replaced first, so the entities added after it are not escaped again; null prints
        // as null.
        return String.valueOf(texto).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

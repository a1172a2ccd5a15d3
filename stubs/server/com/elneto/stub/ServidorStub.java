/*
 * Stand-in of the app's server, for the tests and the start command. It answers the API paths the
 * app calls (under /<lang>/api/ and /api/), the token login, the match report pages and the images,
 * from a state held in memory and seeded from datos.json (system property elneto.datos, default
 * stubs/server/datos.json from the working directory); the images are in img/ beside that file.
 * Start it with ServidorStub.start(port) from a test, or with main (argument: the port, default
 * 8080), and point the app at url().
 */
package com.elneto.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Layout of estado(), the live state (datos.json as loaded, plus what the app wrote):
 * <ul>
 * <li>usuarios [{id, email, password, nombre, avatar, arbitro}]: arbitro false answers login 201.</li>
 * <li>torneos [{id, nombre, deporte_id, deporte_nombre, puntuacion_nombre, editar_puntos, puntos_*,
 * incidencias_jugador and incidencias_personal [{id, nombre}] (player and staff statistics),
 * tipos_incidencias [{id, nombre, segundo_jugador, motivos}] (minute by minute),
 * tipos_estadisticas_equipo [{id, nombre}] (443, 449)}].</li>
 * <li>equipos [{id, torneo_id, nombre, img}]; jugadores [{id, equipo_id, personal (staff), nombre,
 * avatar, dni, licencia, dorsal, sancionado, capitan, chequeo_salud, tipo_nombre, profile fields,
 * created_from (on imports: the id of the entry imported)}].</li>
 * <li>partidos [{id, torneo_id, jornada, fecha, lugar, latitud, longitud, tipo_competicion,
 * equipo_1, equipo_2 (team ids), estado, aplazado, acta_por, acta_confirmada, resultado_1/2,
 * puntos_*, permisos, arbitros [{user_id, tipo, asistencia}], parciales [{id, nombre, orden,
 * puntuacion_1/2, fecha_inicio}] (the id is also each side's result id), asistencias_equipo1/2,
 * convocatoria {person id: {asistencia, asistencia_tipo, dorsal, capitan, juega}},
 * estadisticas {person id: {type id: valor}}, minuto_minuto [{id, tipo_incidencia_id, jugador_id,
 * jugador_2_id, equipo_id, resultado_id, minuto, segundo, descripcion}], estadisticas_equipos
 * [{tipo_incidencia_id, parcial_id, equipo_id, valor}], observaciones [{id, tipo, mensaje,
 * user_id, fecha}]}].</li>
 * <li>notificaciones [{id, user_id, tipo, texto, fecha, fecha_clic, fecha_lectura, id_accion}];
 * contactos [{aplicacion_id, mensaje, email_contacto, fecha}]; tipos_observacion; siguiente_id.</li>
 * </ul>
 * Sessions and web tokens are kept apart from it.
 */
public final class ServidorStub {

    private static final Pattern RUTA_API = Pattern.compile("/(?:[A-Za-z]{2}/)?api/(.+)");
    private static final Pattern RUTA_ACTA = Pattern.compile("/admin/tournament/([^/]+)/match/(\\d+)/(?:print|report)");
    private static final Pattern RUTA_IMAGEN = Pattern.compile("/img/([a-z0-9_-]+\\.png)");

    private final HttpServer http;
    private final Path datos;
    private final Api api = new Api(this);
    private final Map<String, Integer> sesiones = new HashMap<>();
    private final Map<String, Integer> tokensWeb = new HashMap<>();
    private final SecureRandom azar = new SecureRandom();
    JsonObject estado;

    private ServidorStub(HttpServer http, Path datos) {
        this.http = http;
        this.datos = datos;
    }

    public static ServidorStub start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ServidorStub servidor = new ServidorStub(http, Paths.get(System.getProperty("elneto.datos", "stubs/server/datos.json")));
            servidor.reset();
            http.createContext("/", servidor::manejar);
            http.start();
            return servidor;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void reset() {
        try {
            estado = JsonParser.parseString(Files.readString(datos)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sesiones.clear();
        tokensWeb.clear();
    }

    public synchronized JsonObject estado() {
        return estado;
    }

    public synchronized JsonObject abrirSesion(String email) {
        JsonObject usuario = api.usuarioPorEmail(email);
        if (usuario == null)
            throw new IllegalArgumentException("No account " + email);
        return Api.obj("id", Api.n(usuario, "id"), "session", nuevaSesion(Api.n(usuario, "id")));
    }

    String nuevaSesion(int usuario) {
        String token = aleatorio();
        sesiones.put(token, usuario);
        return token;
    }

    String nuevoTokenWeb(int usuario) {
        String token = aleatorio();
        tokensWeb.put(token, usuario);
        return token;
    }

    private String aleatorio() {
        return new BigInteger(130, azar).toString(32);
    }

    private synchronized void manejar(HttpExchange ex) throws IOException {
        try (ex) {
            String ruta = ex.getRequestURI().getPath();
            Map<String, String> p = parametros(ex);
            Matcher m;
            if ((m = RUTA_API.matcher(ruta)).matches()) {
                JsonObject sobre = api.atender(m.group(1), p, usuario(ex, p));
                if (m.group(1).equals("arbitros/login") && sobre.get("code").getAsInt() == 0)
                    ex.getResponseHeaders().add("Set-Cookie", "sesion=" + sobre.getAsJsonObject("content").get("session").getAsString() + "; Path=/");
                responder(ex, 200, "application/json; charset=utf-8", sobre.toString().getBytes(StandardCharsets.UTF_8));
            } else if (ruta.equals("/login-token")) {
                Integer usuario = tokensWeb.remove(String.valueOf(p.get("token")));
                if (usuario != null && String.valueOf(usuario).equals(p.get("id")) && p.get("url") != null) {
                    ex.getResponseHeaders().add("Location", p.get("url"));
                    responder(ex, 302, "text/plain; charset=utf-8", new byte[0]);
                } else {
                    responder(ex, 403, "text/plain; charset=utf-8", "Token no válido".getBytes(StandardCharsets.UTF_8));
                }
            } else if ((m = RUTA_ACTA.matcher(ruta)).matches() && api.informe(m.group(1), Integer.parseInt(m.group(2))) != null) {
                responder(ex, 200, "text/html; charset=utf-8", api.informe(m.group(1), Integer.parseInt(m.group(2))).getBytes(StandardCharsets.UTF_8));
            } else if ((m = RUTA_IMAGEN.matcher(ruta)).matches() && Files.exists(datos.resolveSibling("img").resolve(m.group(1)))) {
                responder(ex, 200, "image/png", Files.readAllBytes(datos.resolveSibling("img").resolve(m.group(1))));
            } else {
                responder(ex, 404, "text/plain; charset=utf-8", "No encontrado".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The user of a live session named by the form fields id and session, or else by the cookie. */
    private Integer usuario(HttpExchange ex, Map<String, String> p) {
        Integer usuario = sesiones.get(String.valueOf(p.get("session")));
        if (usuario != null && String.valueOf(usuario).equals(p.get("id")))
            return usuario;
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null)
            for (String cookie : cookies)
                for (String parte : cookie.split(";"))
                    if (parte.trim().startsWith("sesion=") && sesiones.containsKey(parte.trim().substring(7)))
                        return sesiones.get(parte.trim().substring(7));
        return null;
    }

    /** Query parameters, then the url-encoded form body over them. */
    private static Map<String, String> parametros(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String texto : new String[]{ex.getRequestURI().getRawQuery(), cuerpo})
            if (texto != null && !texto.isEmpty())
                for (String par : texto.split("&")) {
                    int i = par.indexOf('=');
                    String clave = URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8);
                    p.put(clave, i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
                }
        return p;
    }

    private static void responder(HttpExchange ex, int estado, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
    }
}

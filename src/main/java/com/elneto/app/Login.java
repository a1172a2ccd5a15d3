/*
 * Runs the referee sign-in screen. A button opens a dialog for email and password, and each server
 * call runs in its own MyAsyncTask built on a Conector for one endpoint. LoginTask opens Principal
 * and finishes this activity on success, or opens the unauthorized-access dialog when the reply
 * has code 201. From the login dialog the user can switch to a password-recovery dialog, whose
 * task closes it only on success. Analytics tracking runs only when Log.debug is false.
 */
package com.elneto.app;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elneto.app.componentes.MyAsyncTask;
import com.elneto.app.modelos.Modelo;
import com.elneto.app.modelos.Sesion;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.utiles.DialogUtils;
import com.elneto.app.utiles.Log;
import com.elneto.app.utiles.Utiles;
import com.elneto.app.webservices.Conector;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Login extends Activity{

    private Button siguiente;
    private TextView playManager;
    private Context contexto;
    private Activity actividad;
    /**
     * Kept in fields, not locals, because the tasks' onPostExecute methods dismiss or reshow them.
     * Each call to the matching show method replaces the previous instance.
     */
    private AlertDialog popupLoginNoAutorizado;
    private AlertDialog preguntaRecordarpass;


    /**
     * Builds a fresh dialog on every call that lets the user send a message. The email is the
     * address typed at login and is sent as email_contacto. SOFT_INPUT_ADJUST_RESIZE resizes the
     * dialog window when the keyboard opens.
     */
    private void showUnauthorizedLoginPopup(final String email){
        popupLoginNoAutorizado = new AlertDialog.Builder(actividad).create();
        LayoutInflater inflater = getLayoutInflater();
        View popup = inflater.inflate(R.layout.popup_login_no_autorizado, null);
        popupLoginNoAutorizado.setView(popup);
        popupLoginNoAutorizado.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupLoginNoAutorizado.setCancelable(true);

        final EditText editTextMensaje = (EditText) popup.findViewById(R.id.texto_explicacion);
        FrameLayout bt_enviar_leverade = (FrameLayout) popup.findViewById(R.id.bt_enviar);
        bt_enviar_leverade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("aa",""+editTextMensaje.getText().toString());
                // An empty message does nothing and leaves the dialog open.
                if(Utiles.isNotEmpty(editTextMensaje.getText().toString())){
                    // The dialog closes before the request runs. A failed request reopens it with
                    // the typed message.
                    popupLoginNoAutorizado.dismiss();
                    new ContactarLeveradeTask().execute(editTextMensaje.getText().toString(), email);
                }
            }
        });

        FrameLayout bt_cancel_leverade = (FrameLayout) popup.findViewById(R.id.bt_cancelar);
        bt_cancel_leverade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLoginNoAutorizado.dismiss();
            }
        });

        popupLoginNoAutorizado.show();
    }

    private void showLoginPopup() {
        final AlertDialog pregunta = new AlertDialog.Builder(actividad).create();
        LayoutInflater inflater = getLayoutInflater();
        View popup = inflater.inflate(R.layout.login_popup, null);
        pregunta.setView(popup);
        pregunta.setCancelable(true);

        // Account suggestions need GET_ACCOUNTS to be granted already. It is not requested here,
        // so without it the field is a plain text box.
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);

        final AutoCompleteTextView email = (AutoCompleteTextView) popup.findViewById(R.id.email);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(this).getAccounts();
            ArrayList<String> emailList = new ArrayList<>();

            // Keeps only account names that match Patterns.EMAIL_ADDRESS, and only once each. For
            // example, two accounts with the same address plus one named with a phone number yield
            // a one-entry list.
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    if (!emailList.contains(account.name)) {
                        emailList.add(account.name);
                    }
                }
            }

            // With no matching accounts no adapter is set, and the field shows no suggestions.
            if(emailList.size()>0) {
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<>(this, android.R.layout.select_dialog_item, emailList);
                email.setThreshold(1); //will start working from first character
                email.setAdapter(adapter); //setting the adapter data into the AutoCompleteTextView
                // Tapping the field opens the whole suggestion list without typing anything.
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        email.showDropDown();
                    }
                });
            }
        }

        final EditText password = (EditText) popup.findViewById(R.id.password);
        password.setTypeface(Typeface.DEFAULT);

        TextView bt_recuperar_pass = (TextView) popup.findViewById(R.id.bt_recuperar_pass);

        bt_recuperar_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed email, possibly empty, is handed on to prefill the recovery dialog
                // before this one closes.
                showPasswordRecoveryPopup(email.getText().toString());
                pregunta.dismiss();
            }
        });


        FrameLayout bt_entrar = (FrameLayout) popup.findViewById(R.id.bt_entrar);
        bt_entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; otherwise the tap is ignored and the dialog stays
                // open. The dialog closes before the request starts, so after a failed login the
                // user must press the main button again to retry.
                if(Utiles.isNotEmpty(email.getText().toString()) && Utiles.isNotEmpty(password.getText().toString())) {
                    pregunta.dismiss();
                    new LoginTask().execute(email.getText().toString(), password.getText().toString());
                }
            }
        });

        pregunta.show();


    }

    /**
     * Repeats the account suggestions of showLoginPopup and prefills email_login when it is
     * non-empty. The dialog is stored in preguntaRecordarpass so RecordarPassTask can close it.
     */
    private void showPasswordRecoveryPopup(String email_login){
        preguntaRecordarpass = new AlertDialog.Builder(actividad).create();
        LayoutInflater inflater = getLayoutInflater();
        View popup = inflater.inflate(R.layout.popup_recordar_pass, null);
        preguntaRecordarpass.setView(popup);
        preguntaRecordarpass.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        preguntaRecordarpass.setCancelable(true);

        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);

        final AutoCompleteTextView email = (AutoCompleteTextView) popup.findViewById(R.id.email);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(this).getAccounts();
            ArrayList<String> emailList = new ArrayList<>();

            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    if (!emailList.contains(account.name)) {
                        emailList.add(account.name);
                    }
                }
            }

            if(emailList.size()>0) {
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<>(this, android.R.layout.select_dialog_item, emailList);
                email.setThreshold(1); //will start working from first character
                email.setAdapter(adapter); //setting the adapter data into the AutoCompleteTextView
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        email.showDropDown();
                    }
                });
            }
        }

        if(Utiles.isNotEmpty(email_login)){
            email.setText(email_login);
        }

        FrameLayout bt_entrar = (FrameLayout) popup.findViewById(R.id.bt_entrar);
        bt_entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap with a non-empty email starts a new request. The dialog stays open
                // until a successful reply dismisses it.
                if(Utiles.isNotEmpty(email.getText().toString())) {
                    new RecordarPassTask().execute(email.getText().toString());
                }
            }
        });
        preguntaRecordarpass.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android refuses feature
        // requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_activity);
        Log.logScreen(this);
        AppMileyenda.getInstance().setActivityPrincipal(this);
        contexto = this;
        actividad = this;

        // The main button only opens the login dialog. No request starts until that dialog's entry
        // button is pressed.
        siguiente = (Button) findViewById(R.id.bt_entrar);
        siguiente.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                showLoginPopup();
            }
        });

        playManager = (TextView) findViewById(R.id.playstore_manager);
        // A boolean resource decides whether the store link is shown. When it is hidden, its click
        // listener is never set.
        if(getResources().getBoolean(R.bool.config_login_show_playstore_manager)) {
            playManager.setVisibility(View.VISIBLE);
            playManager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.example.manager"));
                    startActivity(intent);
                }
            });
        }
        else
            playManager.setVisibility(View.GONE);


        // Obtains the app tracker only when Log.debug is false, the same gate used by onStart and
        // onStop.
        if (!Log.debug) {
            AppMileyenda application = (AppMileyenda) getApplication();
            application.getTracker(AppMileyenda.TrackerName.APP_TRACKER);
        }
    }

    /**
     * Posts email, password and arbitro=true to arbitros/login and parses the reply into a Sesion.
     * Any exception is logged and becomes a null result. The email is kept in a field so
     * onPostExecute can pass it to the unauthorized-access dialog.
     */
    private class LoginTask extends MyAsyncTask<String, Void, Sesion> {

        Dialog progressDialog;
        private String email;

        private final Conector conector;

        /**
         * Each task builds its own Conector, so the parameters added below belong to this request
         * alone.
         */
        public LoginTask() {
            conector = new Conector("arbitros/login");
        }

        @Override
        protected Sesion doInBackground(String... params) {
            try {
                email = params[0];
                conector.addParam("email", email);
                conector.addParam("password", params[1]);

                conector.addParam("arbitro",true);

                // The request is sent with API_VERSION_5, and ServicioParser turns the raw reply
                // into a Sesion.
                return ServicioParser.parseSesion(conector.send(AppMileyenda.API_VERSION_5));
            }
            catch (Exception e)
            {
                Log.error("Error: " + e.toString());

            }

            return null;
        }

        @Override
        protected void onPostExecute(Sesion sesion) {

            // progressDialog was set by onPreExecute, which runs before the background work.
            progressDialog.cancel();

            try {
                if (sesion != null && sesion.isSuccess()) {
                    Intent pantallaPrincipal = new Intent(actividad, Principal.class);
                    startActivity(pantallaPrincipal);
                    finish();
                }else{
                    // A reply with code 201 opens the unauthorized-access dialog, prefilled with
                    // the email used to log in. Other unsuccessful codes show nothing here.
                    if(sesion.getCode()==201){
                        showUnauthorizedLoginPopup(email);
                    }
                }
            }
            catch (Exception e){
                Toast.makeText(actividad, actividad.getString(R.string.noconex), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogUtils.showLoading(actividad);
        }

    }

    /**
     * Sends the email to usuarios/recuperar_cuenta and parses the reply with parseModeloValido. An
     * exception gives a null result.
     */
    private class RecordarPassTask extends MyAsyncTask<String, Void, Modelo> {

        Dialog progressDialog;

        private final Conector conector;

        public RecordarPassTask() {
            conector = new Conector("usuarios/recuperar_cuenta");
        }

        @Override
        protected Modelo doInBackground(String... params) {
            try {

                conector.addParam("email", params[0]);


                return ServicioParser.parseModeloValido(conector.send(AppMileyenda.API_VERSION_5));
            }
            catch (Exception e)
            {
                Log.error("Error: " + e.toString());

            }

            return null;
        }

        @Override
        protected void onPostExecute(Modelo modelo) {

            progressDialog.cancel();

            try {
                // A null or unsuccessful result leaves the recovery dialog open for another try.
                // On success, the server's message is shown as a toast and the dialog closes.
                if (modelo != null) {
                    if(modelo.isSuccess()) {
                        Toast.makeText(actividad, modelo.getMessage(),Toast.LENGTH_LONG).show();
                        preguntaRecordarpass.dismiss();
                    }
                }
            }
            catch (Exception e){
                Toast.makeText(actividad, actividad.getString(R.string.noconex), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogUtils.showLoading(actividad);
        }

    }

    /**
     * Sends the typed message and contact email to usuarios/contactar_leverade, with
     * REFEREE_CLIENT_ID as aplicacion_id.
     */
    private class ContactarLeveradeTask extends MyAsyncTask<String, Void, Modelo> {

        Dialog progressDialog;

        private final Conector conector;

        public ContactarLeveradeTask() {
            conector = new Conector("usuarios/contactar_leverade");
        }

        @Override
        protected Modelo doInBackground(String... params) {
            try {

                conector.addParam("aplicacion_id", AppMileyenda.REFEREE_CLIENT_ID);
                conector.addParam("mensaje", params[0]);
                conector.addParam("email_contacto", params[1]);

                return ServicioParser.parseModelo(conector.send(AppMileyenda.API_VERSION_5));
            }
            catch (Exception e)
            {
                // Failures are printed here; onPostExecute then receives null and shows noconex.
                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Modelo modelo) {

            progressDialog.cancel();

            // Success closes the dialog for good. Any other outcome reopens it, since the send
            // button dismissed it before the request started.
            if (modelo != null && modelo.isSuccess()) {
                popupLoginNoAutorizado.dismiss();
            } else {
                // The parser shows the server's message; a lost connection is told here.
                if (modelo == null) {
                    Toast.makeText(actividad, actividad.getString(R.string.noconex), Toast.LENGTH_LONG).show();
                }
                popupLoginNoAutorizado.show();
            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogUtils.showLoading(actividad);
        }

    }


    /**
     * Reports activity start to Google Analytics, paired with the stop report in onStop, under the
     * same Log.debug gate as onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!Log.debug) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!Log.debug) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }

}

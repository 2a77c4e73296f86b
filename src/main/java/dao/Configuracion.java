/*
 * Maps a single-row configuracion table through OrmLite and holds the logic that reads and changes
 * that row: sync dates, the stored user and password with a validated flag, an update try counter,
 * and a "0"/"1" flag telling whether the scheduled task may run. initializeConfig must create the
 * row first. Every update method then fetches the row with getConfiguration, changes one or more
 * fields and writes it back by its generated id. Database methods need an instance built with a
 * Context, because the object returned by getConfiguration has none. loading and loadingEnd pair a
 * blocking dialog with clearing and restoring the task flag, which isWorkingYet reads.
 */
package dao;

import android.app.ProgressDialog;
import android.content.Context;

import com.example.finanzasaldia.Util;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import internet.ServiceThings;

import java.io.Serializable;
import java.sql.SQLException;

@DatabaseTable(tableName = "configuracion")
public class Configuracion implements Serializable {

    private static final long serialVersionUID = -222864131214757099L;
    @DatabaseField(columnName = "id_configuracion", generatedId = true)
    private int idConfig;

    @DatabaseField(columnName = "fecha_ultimo_documento_configuracion")
    private String fechaUltimoDocumentoConfiguracion;

    @DatabaseField(columnName = "fecha_ultimo_documento_rss_configuracion")
    private String fechaUltimoDocumentoRssConfiguracion;

    @DatabaseField(columnName = "ultimos_descargados")
    private String ultimosDescargados;

    @DatabaseField(canBeNull = true, columnName="usuario")
    private String usuario;

    @DatabaseField(canBeNull = true, columnName="contrasenna")
    private String contrasenna;

    /**
     * A value of 1 marks the credentials as validated: registerUser sets it, and
     * validateUserRegister skips the remote check when it holds.
     */
    @DatabaseField(columnName = "usuario_valido")
    private int usuarioValido;

    @DatabaseField(columnName = "cantidad_intentos_actualizar")
    private int cantidadIntentosActualizar;

    /**
     * Kept as the string "0" or "1". It is "0" between loading and loadingEnd, and isWorkingYet
     * reports that state as true.
     */
    @DatabaseField(columnName = "sePuedeLlamartarea")
    private String sePuedeLlamartarea;

    /**
     * These transient fields are neither columns nor serialized; they only give this instance
     * access to the database.
     */
    private transient DatabaseManager databaseManager;
    private transient Context context;

    public Configuracion()
    {
    }

    public Configuracion(Context context){
        this.context = context;
    }

    public Configuracion(String fechaUltimoDocumentoConfiguracion)
    {
        this.fechaUltimoDocumentoConfiguracion = fechaUltimoDocumentoConfiguracion;
    }

    public String getFechaUltimoDocumentoConfiguracion()
    {
        return this.fechaUltimoDocumentoConfiguracion;
    }

    public int getIdConfig()
    {
        return idConfig;
    }

    public void setFechaUltimoDocumentoConfiguracion(String fechaUltimoDocumentoConfiguracion)
    {
        this.fechaUltimoDocumentoConfiguracion = fechaUltimoDocumentoConfiguracion;
    }

    /**
     * These four getters return fixed strings (a tel: URI, two web URLs and a mailto: URI) that do
     * not come from the table.
     */
    public String getFadCall(){ return "tel:+10000000000";}

    public String getFadWeb(){ return "http://www.finance-app.example/";}

    public String getFadFacebook(){ return "https://www.facebook.com/examplepage";}

    public String getFadEmail(){ return "mailto:contact@finance-app.example";}

    public String getUsuario() {
        return usuario;
    }

    public String getContrasenna() {
        return contrasenna;
    }

    public String getSePuedeLlamartarea()
    {
        return sePuedeLlamartarea;
    }

    public void setSePuedeLlamartarea(String sePuedeLlamartarea)
    {
        this.sePuedeLlamartarea = sePuedeLlamartarea;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public void setContrasenna(String contrasenna) {
        this.contrasenna = contrasenna;
    }

    public int getUsuarioValidoCampo() {
        return this.usuarioValido;
    }

    public void setUsuarioValidoCampo(int valor) {
        this.usuarioValido = valor;
    }

    public int getCantidadIntentosActualizar() {
        return this.cantidadIntentosActualizar;
    }

    public void setCantidadIntentosActualizar(int cantidad) {
        this.cantidadIntentosActualizar = cantidad;
    }

    public String getUltimosDescargados() {
        return this.ultimosDescargados;
    }

    public void setUltimosDescargados(String ultimosDescargados) {
        this.ultimosDescargados = ultimosDescargados;
    }

    public String getFechaUltimoDocumentoRssConfiguracion()
    {
        return this.fechaUltimoDocumentoRssConfiguracion;
    }

    public void setFechaUltimoDocumentoRssConfiguracion(String fecha)
    {
        this.fechaUltimoDocumentoRssConfiguracion = fecha;
    }

    /**
     * Takes the first row of the table. If the query throws, a fresh unsaved Configuracion with id
     * 0 and null strings is returned. An empty table instead throws IndexOutOfBoundsException from
     * get(0).
     */
    public Configuracion getConfiguration()
    {
        DatabaseManager db = getDatabaseManager();
        Configuracion configuration = new Configuracion();
        try {
            Dao<Configuracion, Integer> configurationDao = db.getConfiguracionDao();
            configuration = configurationDao.queryForAll().get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return configuration;
    }

    /**
     * Both the document date and the last-downloaded value are written in one update, so callers
     * must pass both even when only one changes.
     */
    public void updateConfigDate(String date, String lastDownloadedDate)
    {
        Configuracion configuration = getConfiguration();
        configuration.setFechaUltimoDocumentoConfiguracion(date);
        configuration.setUltimosDescargados(lastDownloadedDate);
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Configuracion, Integer> configurationDao = db.getConfiguracionDao();
            configurationDao.update(configuration);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateConfigDateRss(String date)
    {
        Configuracion configuration = getConfiguration();
        configuration.setFechaUltimoDocumentoRssConfiguracion(date);
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Configuracion, Integer> configurationDao = db.getConfiguracionDao();
            configurationDao.update(configuration);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateConfigProgramedTask(String canProgWork)
    {
        Configuracion configuration = getConfiguration();
        configuration.setSePuedeLlamartarea(canProgWork);
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Configuracion, Integer> configurationDao = db.getConfiguracionDao();
            configurationDao.update(configuration);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A tryCount of 0 resets the counter; any other value is added. For example, a stored 2 and a
     * tryCount of 1 give 3. The in-memory value is returned even if the update failed.
     */
    public int updateConfigTryCountMore(int tryCount)
    {
        Configuracion configuration = getConfiguration();
        if (tryCount == 0)
        {
            configuration.setCantidadIntentosActualizar(0);
        }else {
            configuration.setCantidadIntentosActualizar(configuration.getCantidadIntentosActualizar() + tryCount);
        }
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Configuracion, Integer> configurationDao = db.getConfiguracionDao();
            configurationDao.update(configuration);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return configuration.getCantidadIntentosActualizar();
    }

    public void changeUserValid(int value)
    {
        Configuracion configuration = getConfiguration();
        configuration.setUsuarioValidoCampo(value);
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Configuracion, Integer> configurationDao = db.getConfiguracionDao();
            configurationDao.update(configuration);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a row rather than updating one, so calling it again adds another row while
     * getConfiguration still reads only the first one returned. The RSS date starts at the current
     * time from Util.currentDate. The document date, credentials and last-downloaded value start
     * empty, and the task flag starts at "1".
     */
    public void initializeConfig() {
        DatabaseManager db = getDatabaseManager();
        Util util = new Util();
        Configuracion configuration = new Configuracion();
        configuration.setFechaUltimoDocumentoConfiguracion("");
        configuration.setFechaUltimoDocumentoRssConfiguracion(util.currentDate());
        configuration.setSePuedeLlamartarea("1");
        configuration.setUsuario("");
        configuration.setContrasenna("");
        configuration.setUsuarioValidoCampo(0);
        configuration.setCantidadIntentosActualizar(0);
        configuration.setUltimosDescargados("");
        try {
            Dao<Configuracion, Integer> configurationDao = db.getConfiguracionDao();
            configurationDao.create(configuration);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily fetches the helper for this instance's context and caches it.
     */
    public DatabaseManager getDatabaseManager() {
        if(databaseManager == null) {
            databaseManager = OpenHelperManager.getHelper(context, DatabaseManager.class);
        }
        return databaseManager;
    }

    // Returns -1 for an empty user, -2 for an empty password, 0 on a storage error and 1 on success
    public int registerUser(String username, String password) {
        // The checks run in order, so an empty username gives -1 whatever the password is, and a
        // null argument would throw from isEmpty. The result becomes 1 only after the update
        // succeeds, and the user is marked valid at once without any remote check.
        int result = -1;
        if (!username.isEmpty()){
            result = -2;
            if (!password.isEmpty()){
                result = 0;
                Configuracion configuration = getConfiguration();
                configuration.setUsuario(username);
                configuration.setContrasenna(password);
                configuration.setUsuarioValidoCampo(1);
                try {
                    DatabaseManager db = getDatabaseManager();
                    Dao<Configuracion, Integer> configurationDao = db.getConfiguracionDao();
                    configurationDao.update(configuration);
                    result = 1;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public boolean validateUser(String username, String password)
    {
        // A second Configuracion with the same context shows the dialog, which also stores the
        // task flag as "0". The dialog goes to ServiceThings, so closing it and calling loadingEnd
        // are left to code outside this method. The boolean comes straight from
        // validateUserService.
        Configuracion configuration = new Configuracion(this.context);
        ProgressDialog progressDialog = configuration.loading();
        ServiceThings serviceThings = new ServiceThings(this.context);
        serviceThings.setProgressDialog(progressDialog);
        boolean result = serviceThings.validateUserService(username, password);
        return result;
    }

    public boolean validateUserRegister()
    {
        Configuracion configuration = getConfiguration();
        boolean result;
        // A stored flag of 1 returns true without contacting the service. Otherwise the stored
        // user and password go through validateUser, which opens the loading dialog.
        if (configuration.getUsuarioValidoCampo() == 1)
        {
            result = true;
        }
        else
        {
            result = this.validateUser(configuration.getUsuario(), configuration.getContrasenna());
        }
        return result;

    }

    public boolean validateUserRegistred()
    {
        boolean result = true;
        Configuracion configuration = getConfiguration();
        // After initializeConfig both fields are empty strings, so this stays false until
        // registerUser stores both. A null field would throw from isEmpty.
        if (((configuration.getUsuario().isEmpty()) || (configuration.getContrasenna().isEmpty())))
        {
            result = false;
        }
        return result;
    }

    public String urlRegisterFadWeb()
    {
        return "http://www.finance-app.example/";
    }

    // Shows a blocking dialog and marks the scheduled task as not allowed to run meanwhile
    public ProgressDialog loading()
    {
        ProgressDialog progressDialog = new ProgressDialog(this.context);
        progressDialog.setTitle("Cargando");
        progressDialog.setMessage("Por favor, espere un momento");
        // With cancelable off, the back key cannot dismiss the dialog, so it closes only through
        // cancel, as in loadingEnd.
        progressDialog.setCancelable(false);
        progressDialog.show();
        updateConfigProgramedTask("0");
        return  progressDialog;
    }

    public void loadingEnd(ProgressDialog progressDialog)
    {
        // Must receive the dialog returned by loading. Writing "1" back turns isWorkingYet false
        // again.
        progressDialog.cancel();
        updateConfigProgramedTask("1");
    }

    public boolean isWorkingYet()
    {
        boolean result = false;
        Configuracion configuration = getConfiguration();
        // A null flag, as on the fallback object from getConfiguration, would throw here.
        if (configuration.getSePuedeLlamartarea().equalsIgnoreCase("0"))
        {
            result = true;
        }
        return result;
    }

}

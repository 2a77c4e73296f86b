/*
 * Opens the SQLite database through ORMLite, builds its six tables on first creation and seeds
 * them from a bundled text resource. onCreate creates the tables, initializes the configuration
 * row, loads default documents with loadFileDefaultData and then schedules an alarm, while
 * onUpgrade drops every table and runs onCreate again. loadFileDefaultData passes each record
 * through createCategorieTags, Documento.insertDocument and createMetaDocuments, then stores the
 * latest download date it saw in the configuration. The DAO getters cache one DAO per entity on
 * this helper instance.
 */
package dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.finanzasaldia.R;
import com.example.finanzasaldia.Util;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.Date;

import notify.Alarm;

public class DatabaseManager extends OrmLiteSqliteOpenHelper {
    /**
     * Each DAO field stays null until its getter is first called.
     */
    private Dao<Categoria, Integer> categoriaDao;
    private Dao<Documento, Integer> documentoDao;
    private Dao<DocumentoDeleted, Integer> documentoDeletedDao;
    private Dao<EtiquetaDocumento, Integer> etiquetaDocumentoDao;
    private Dao<Configuracion, Integer> configuracionDao;
    private Dao<DocumentoRss, Integer> documentoRssDao;

    private static final String DATABASE_NAME = "fad_movil.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, and that drops and recreates
     * all tables.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Used to open raw resources, to build the model objects that do the inserts, to schedule the
     * alarm and to show error messages.
     */
    private Context context;

    public DatabaseManager(Context context) {
        // The parent reads the table configurations from the R.raw.ormlite_config resource.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Any SQLException is logged and shown to the user as a long message, and the remaining
        // steps, including the alarm, are skipped; loadFileDefaultData handles its own
        // IOException.
        try {
            //Creo todas mis tablas
            TableUtils.createTable(connectionSource, Categoria.class);
            TableUtils.createTable(connectionSource, Documento.class);
            TableUtils.createTable(connectionSource, EtiquetaDocumento.class);
            TableUtils.createTable(connectionSource, Configuracion.class);
            TableUtils.createTable(connectionSource, DocumentoRss.class);
            TableUtils.createTable(connectionSource, DocumentoDeleted.class);

            //Inicializamos la configuración
            Configuracion configuration = new Configuracion(context);
            // This must run before loadFileDefaultData, which reads the current configuration
            // through getConfiguration and writes the latest document date back into it.
            configuration.initializeConfig();

            // aqui cargo los documentos por defecto a mi base de datos
            loadFileDefaultData();

            // despues de subir todo los documentos por defecto agrego la alarma
            Alarm alarm = new Alarm();
            alarm.setAlarm(context);
        } catch (SQLException e) {
            Log.e(DatabaseManager.class.getName(), "No se ha podido crear la base de datos", e);
            Util utilities = new Util();
            utilities.showLongMessageToSee("No se ha podido crear la base de datos", context);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so a table that does not exist does not abort the
            // upgrade. All rows are dropped whatever oldVersion and newVersion are.
            TableUtils.dropTable(connectionSource, Categoria.class, true);
            TableUtils.dropTable(connectionSource, Documento.class, true);
            TableUtils.dropTable(connectionSource, EtiquetaDocumento.class, true);
            TableUtils.dropTable(connectionSource, Configuracion.class, true);
            TableUtils.dropTable(connectionSource, DocumentoRss.class, true);
            TableUtils.dropTable(connectionSource, DocumentoDeleted.class, true);
            // onCreate catches its own SQLException, so the catch below only sees failures from
            // the drops.
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseManager.class.getName(), "No se ha podido actualizar la base de datos de la versión " + oldVersion + " a la versión " + newVersion, e);
            Util utilities = new Util();
            utilities.showLongMessageToSee("No se ha podido actualizar la base de datos de la versión " + oldVersion + " a la versión " + newVersion, context);
        }
    }

    /**
     * Creates the DAO on the first call and returns the same instance afterwards; every getter
     * below follows this pattern.
     */
    public Dao<DocumentoRss, Integer> getDocumentoRssDao() throws SQLException {
        if (documentoRssDao == null) {
            documentoRssDao = getDao(DocumentoRss.class);
        }
        return documentoRssDao;
    }

    public Dao<Categoria, Integer> getCategoriaDao() throws SQLException {
        if (categoriaDao == null) {
            categoriaDao = getDao(Categoria.class);
        }
        return categoriaDao;
    }

    public Dao<Documento, Integer> getDocumentoDao() throws SQLException {
        if (documentoDao == null) {
            documentoDao = getDao(Documento.class);
        }
        return documentoDao;
    }

    public Dao<DocumentoDeleted, Integer> getDocumentoDeletedDao() throws SQLException {
        if (documentoDeletedDao == null) {
            documentoDeletedDao = getDao(DocumentoDeleted.class);
        }
        return documentoDeletedDao;
    }

    public Dao<EtiquetaDocumento, Integer> getEtiquetaDocumentoDao() throws SQLException {
        if (etiquetaDocumentoDao == null) {
            etiquetaDocumentoDao = getDao(EtiquetaDocumento.class);
        }
        return etiquetaDocumentoDao;
    }

    public Dao<Configuracion, Integer> getConfiguracionDao() throws SQLException {
        if (configuracionDao == null) {
            configuracionDao = getDao(Configuracion.class);
        }
        return configuracionDao;
    }

    /**
     * Reads records of six consecutive lines (name, description, date, download date, path, tags)
     * and returns how many records were processed.
     */
    public int loadFileDefaultData() {
        int docCreate = 0;
        try {
            // InputStreamReader without a charset decodes the resource with the platform default
            // charset.
            BufferedReader fileDefaultDataDocument = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.fad_movil_documentos)));
            Documento document = new Documento(context);

            // obtengo la fecha mayor actual de mi documento para filtrar la entrada y no volver a copiar
            // a la base de datos los documentos
            Configuracion configuration = new Configuracion(context);
            Configuracion configurationCurrent = configuration.getConfiguration();

            // Starts at the current time, but the first record always replaces it while the stored
            // string is still empty.
            Date documentsBiggerDate = new Date();
            String documentsBiggerDateString = configurationCurrent.getFechaUltimoDocumentoConfiguracion();
            if (!documentsBiggerDateString.isEmpty()) {
                documentsBiggerDate = new Util().formatDate(documentsBiggerDateString);
            }

            Date dateTemp;
            boolean flag = true;

            // leo el fichero por defecto que contiene los datos de los documentos para
            // subirlo a mi base de datos.
            String name;
            String description;
            String date;
            String dateDownload;
            String pathDocument;
            String tagsDocument;
            // Reading stops at end of file or at the first empty name line, so any records after a
            // blank line are never loaded.
            while (flag) {
                name = fileDefaultDataDocument.readLine();
                if (name != null) {
                    if (!name.isEmpty()) {
                        description = fileDefaultDataDocument.readLine();
                        date = fileDefaultDataDocument.readLine();
                        dateDownload = fileDefaultDataDocument.readLine();
                        pathDocument = fileDefaultDataDocument.readLine();
                        tagsDocument = fileDefaultDataDocument.readLine();
                        // Only the tags line gets a default; if the last record is cut short, its
                        // earlier missing fields stay null.
                        if (tagsDocument == null) {
                            tagsDocument = "";
                        }
                        // The first comma-separated tag picks the category; see
                        // createCategorieTags.
                        int categorieId = createCategorieTags(tagsDocument);
                        dateTemp = new Util().formatDate(dateDownload);
                        int documentID = document.insertDocument(name, description, categorieId, date, dateDownload, tagsDocument, pathDocument);
                        // Counts every record read, including those for which insertDocument
                        // returned the id of an existing row with the same name and date.
                        docCreate++;
                        createMetaDocuments(tagsDocument, documentID);
                        // Keeps the largest download date seen. For example, if the file lists a
                        // later date and then an earlier one, only the later date survives.
                        if (documentsBiggerDateString.isEmpty() || dateTemp.compareTo(documentsBiggerDate) > 0) {
                            documentsBiggerDate = new Util().formatDate(dateDownload);
                            documentsBiggerDateString = dateDownload;
                        }
                        continue;
                    }
                }
                flag = false;
            }
            // Writes back the latest date, which is the stored value unchanged when no record had
            // a later download date.
            configurationCurrent.updateConfigDate(documentsBiggerDateString, "");
            fileDefaultDataDocument.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return docCreate;
    }

    /**
     * Inserts the first tag as the category and returns its id. For example, "ventas,iva" uses
     * "ventas". An empty string, or one made only of commas such as ",,", falls back to "Otras",
     * because split drops trailing empty strings and leaves a zero-length array.
     */
    public int createCategorieTags(String tags) {
        int category;
        Categoria categorie = new Categoria(context);
        if (!tags.isEmpty()) {
            String arrayTags[] = tags.split(",");
            if (arrayTags.length > 0) {
                category = categorie.insertCategorie(arrayTags[0]);
            } else {
                category = categorie.insertCategorie("Otras");
            }
        } else {
            category = categorie.insertCategorie("Otras");
        }
        return category;
    }

    /**
     * Adds one tag row per comma-separated element, without trimming. "a,,b" gives three calls,
     * and the middle one passes an empty tag.
     */
    public void createMetaDocuments(String tags, int documentID) {
        EtiquetaDocumento tagsModel = new EtiquetaDocumento(context);
        if (!tags.isEmpty()) {
            String arrayTags[] = tags.split(",");
            for (String tag : arrayTags) {
                tagsModel.insertDocumentTag(tag, documentID);
            }
        }
    }
}

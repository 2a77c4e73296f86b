/*
 * Talks to the remote document REST service through Retrofit and keeps the local database and
 * screens in step with its answers. Every network method builds a new OkHttp client and Retrofit
 * instance on the base URL from servicePrevUrl, enqueues an asynchronous call, and does its real
 * work inside the callback. Null or unusable replies are routed to onFailure. Good replies are
 * saved through the dao classes, after which the progress dialog is closed, a toast shown or an
 * activity started or finished. The last-document dates stored in Configuracion are both the
 * request parameter for the list and count calls and the value that saveDataDocuments and
 * saveDataDocumentsRss move forward after a save, so the next sync asks only for newer items. A
 * caller should set progressDialog before starting a call that should dismiss it, and several
 * success paths cast the context to Activity to finish it.
 */
package internet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.example.finanzasaldia.MainActivity;
import com.example.finanzasaldia.R;
import com.example.finanzasaldia.Util;

import dao.Categoria;
import dao.Configuracion;
import dao.Documento;
import dao.DocumentoDeleted;
import dao.DocumentoRss;
import dao.EtiquetaDocumento;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import notify.Notify;

import notifyRss.NotifyRss;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one Context that every DAO, toast, notification and intent here uses. One instance can
 * start several independent calls, and those calls share progressDialog and showDocumentsList.
 */
public class ServiceThings {

    /**
     * Optional dialog shown by the caller during a request. The callbacks hand it to
     * Configuracion.loadingEnd when a call ends, and most of them skip that step when it is null.
     */
    private ProgressDialog progressDialog;
    /**
     * Used by every call. It is cast to Activity on the paths that close the screen, so it must be
     * an Activity there or a ClassCastException follows.
     */
    private Context context;
    /**
     * When false, a documents sync still saves and advances the stored date but does not open
     * MainActivity to list the new documents. RSS syncs never read it.
     */
    private boolean showDocumentsList = true;

    public ServiceThings(Context context) {
        this.context = context;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public boolean isShowDocumentsList() {
        return showDocumentsList;
    }

    /**
     * Must be set before updateDocumentsService's callback runs, because it is read only after at
     * least one document has been saved.
     */
    public void setShowDocumentsList(boolean showDocumentsList) {
        this.showDocumentsList = showDocumentsList;
    }

    /*
     * =========================================================================================
     * OPERACIONES QUE VISUALIZAN EL SERVICIO DE LA APLICACION
     * =========================================================================================
     * */

    /**
     * URL PREVIO DEL SERVICIO
     */
    private String servicePrevUrl() {
        // Host and port come from the fad.service system property, with a built-in default used
        // when the property is not set.
        String ip = System.getProperty("fad.service", "203.0.113.10:8083");

        // Base URL for every Retrofit call and for the PDF link. Retrofit requires a base URL
        // ending in a slash, so relative endpoint paths resolve under /fadrss/web/rest/.
        return "http://" + ip + "/fadrss/web/rest/";
    }

    /**
     * PARAMETRO A SEND AL SERVICIO
     */
    private String servicePostUrl() {
        // Reads the stored configuration fresh on each call, so the parameter reflects the latest
        // date written by saveDataDocuments.
        Configuracion configuration = new Configuracion(context);
        configuration = configuration.getConfiguration();

        // The date is sent wrapped in literal double quotes: a stored value X goes out as "X",
        // quote characters included. The documents list, count and deleted calls all use this
        // parameter.
        return "\"" + configuration.getFechaUltimoDocumentoConfiguracion() + "\"";
    }

    /**
     * PARAMETRO A SEND AL SERVICIO DE RSS
     */
    private String serviceRssCountPostUrl() {
        Configuracion configuration = new Configuracion(context);
        configuration = configuration.getConfiguration();

        // Same quoting as servicePostUrl, but built from the RSS date. Both the RSS count call and
        // the RSS list call use it.
        return "\"" + configuration.getFechaUltimoDocumentoRssConfiguracion() + "\"";
    }

    /*
     * =========================================================================================
     *
     *  LOGICA DE COMO EJECUTAR LOS SERVICIOS
     *
     *
     * =========================================================================================
     * */

    /**
     * EJECUCIÓN DEL COUNT DE DOCUMENTOS QUE EXISTEN NUEVOS EN EL SERVICIO
     */
    public Integer documentsServiceCountToUpdate() {
        // A one-element array lets the anonymous callback write the count, since a captured local
        // must be effectively final. The method returns the array's value straight after enqueue,
        // while the callback runs later.
        final int[] documentsServiceCount = {0};

        // Get the Retrofit client.
        OkHttpClient okHttpClient = configureTimeResponse(60);

        // A new client and Retrofit instance are built for each call, with 60-second connect and
        // read timeouts. Nothing is cached between calls.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(servicePrevUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Interface to connect to the services.
        DocumentServiceInterface documentServiceInterface =
                retrofit.create(DocumentServiceInterface.class);

        // Asks the service how many documents are newer than the stored last-document date.
        Call<List<RecentDocumentsCountService>> documentServicesCount = documentServiceInterface
                .getDocumentsServiceCount(servicePostUrl());

        // Service call.
        documentServicesCount.enqueue(new Callback<List<RecentDocumentsCountService>>() {

            @Override
            public void onResponse(Call<List<RecentDocumentsCountService>> call, Response<List<RecentDocumentsCountService>> response) {

                List<RecentDocumentsCountService> result = response.body();
                // A null body covers HTTP error statuses, and an empty list gives no count to
                // read. Both go through onFailure so the failed try is recorded.
                if (result == null || result.isEmpty()) {
                    // An error status or no result: the service failed.
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                // Only the first element carries the count. Any further elements are ignored.
                documentsServiceCount[0] = Integer.valueOf(result.get(0).getCantidadDocumentosRecientes());

                Configuracion configuration = new Configuracion(context);
                // A good reply resets the try counter by passing 0. The failure path passes 1
                // instead.
                configuration.updateConfigTryCountMore(0);

                // A count of 0 posts nothing. A count of 3 posts one notification naming 3
                // documents.
                if (documentsServiceCount[0] > 0) {
                    // Notificar que se han publicado nuevos documentos
                    notifyDocumentsNew(context, documentsServiceCount[0]);
                }
            }

            @Override
            public void onFailure(Call<List<RecentDocumentsCountService>> call, Throwable t) {
                Configuracion configuration = new Configuracion(context);
                // Records a failed try and shows nothing to the user.
                configuration.updateConfigTryCountMore(1);
            }
        });

        return documentsServiceCount[0];
    }

    /**
     * EJECUCIÓN DEL COUNT DE DOCUMENTOS RSS QUE EXISTEN NUEVOS EN EL SERVICIO
     */
    public Integer documentsRssServiceCountToUpdate() {
        // Same pattern as documentsServiceCountToUpdate, but against the RSS date and without
        // touching the try counter.
        final int[] documentsRssServiceCount = {0};

        // Get the Retrofit client.
        OkHttpClient okHttpClient = configureTimeResponse(60);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(servicePrevUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Interface to connect to the services.
        DocumentServiceInterface documentServiceInterface =
                retrofit.create(DocumentServiceInterface.class);

        Call<List<RecentDocumentsRssCountService>> documentRssServicesCount = documentServiceInterface
                .getDocumentsRssServiceCount(serviceRssCountPostUrl());

        // Service call.
        documentRssServicesCount.enqueue(new Callback<List<RecentDocumentsRssCountService>>() {

            @Override
            public void onResponse(Call<List<RecentDocumentsRssCountService>> call, Response<List<RecentDocumentsRssCountService>> response) {

                List<RecentDocumentsRssCountService> result = response.body();
                // An error status or an empty list falls through to onFailure, which does nothing
                // with it.
                if (result == null || result.isEmpty()) {
                    // An error status or no result: the service failed.
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                // Only the first element of the reply is read.
                documentsRssServiceCount[0] = Integer.valueOf(result.get(0).getCantidadDocumentosRssRecientes());

                // A positive count posts a notification through NotifyRss rather than Notify.
                if (documentsRssServiceCount[0] > 0) {
                    notifyDocumentsRssNew(context, documentsRssServiceCount[0]);
                }
            }

            // Failures are dropped silently: no counter update and no toast.
            @Override
            public void onFailure(Call<List<RecentDocumentsRssCountService>> call, Throwable t) {

            }
        });

        return documentsRssServiceCount[0];
    }

    /*
     * =========================================================================================
     * OPERACIONES QUE SE EJECUTAN EN EL SERVICIO
     * =========================================================================================
     * */

    /**
     * Validate a user for and get response 'True or False'
     * if the user is correct and exists on system
     */
    public Boolean validateUserService(final String user, final String pass) {
        // Set to true by the callback when the service answers ok.
        final boolean[] validation = {false};

        // Get the Retrofit client.
        OkHttpClient okHttpClient = configureTimeResponse(60);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(servicePrevUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Interface to connect to the services.
        DocumentServiceInterface documentServiceInterface = retrofit.create(DocumentServiceInterface.class);

        // The credentials go to the validateUser endpoint. The reply is a list whose first element
        // holds the result text.
        Call<List<ValidateUserService>> validationUser = documentServiceInterface.validateUser(user, pass);

        // Service call
        validationUser.enqueue(new Callback<List<ValidateUserService>>() {
            @Override
            public void onResponse(Call<List<ValidateUserService>> call, Response<List<ValidateUserService>> response) {

                if (response.body() == null || response.body().isEmpty()) {
                    // An error status or no result: the service failed.
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                // The match ignores case, so OK or Ok also pass. Any other text counts as a
                // rejection.
                if (response.body().get(0).getResultadoValidacionUsuario().equalsIgnoreCase("ok")) {
                    validation[0] = true;

                    // Register the local user
                    Configuracion configuration = new Configuracion(context);
                    // The user is stored locally only after the service accepts it, so the
                    // rejection branch leaves the saved credentials as they were.
                    configuration.registerUser(user, pass);

                    // Welcome is the delegation to another method
                    welcomeUser();

                } else {

                    // A rejection closes the dialog and shows the validation_user_failed string
                    // but keeps the screen open. The success path, by contrast, finishes the
                    // screen through welcomeUser.
                    if (progressDialog != null) {
                        Configuracion configuration = new Configuracion(context);
                        configuration.loadingEnd(progressDialog);
                    }

                    new Util().showLongMessageToSee(context.getString(R.string.validation_user_failed), context);
                }
            }

            @Override
            public void onFailure(Call<List<ValidateUserService>> call, Throwable t) {

                // Network errors, error statuses and empty replies all end here with the same
                // message.
                if (progressDialog != null) {
                    Configuracion configuration = new Configuracion(context);
                    configuration.loadingEnd(progressDialog);
                }

                new Util().showLongMessageToSee("Falló el servicio de autenticar el usuario", context);
            }
        });

        return validation[0];
    }

    /**
     * Authenticate a user and open the requested PDF when the authentication succeeds
     */
    public String autenticateUserService(final String user, final String pass, final String urlPdf) {
        // Holds the reply text so the callback can write it. All decisions are made inside the
        // callback.
        final String[] session = {""};

        // Get the Retrofit client.
        OkHttpClient okHttpClient = configureTimeResponse(60);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(servicePrevUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Interface to connect to the services.
        DocumentServiceInterface documentServiceInterface = retrofit.create(DocumentServiceInterface.class);

        // Signs the user in remotely before any PDF is opened.
        Call<List<AutenticateUserService>> autenticationUser = documentServiceInterface.autenticateUser(user, pass);

        // Service call
        autenticationUser.enqueue(new Callback<List<AutenticateUserService>>() {
            @Override
            public void onResponse(Call<List<AutenticateUserService>> call, Response<List<AutenticateUserService>> response) {

                List<AutenticateUserService> result = response.body();
                if (result == null || result.isEmpty()) {
                    // An error status or no result: the service failed.
                    onFailure(call, new Throwable(response.message()));
                    return;
                }

                // The reply text is compared with two known error messages. Any other text is
                // treated as success: the PDF is opened, then logoutUserService ends the remote
                // session for the same user.
                session[0] = result.get(0).getResultadoAutenticacionUsuario();

                // These literals must match the service's wording exactly, apart from case.
                // Otherwise the error would take the success branch and open the PDF.
                String errorConnFad = "No se logró conectar con la web de FaD";
                String errorAuth = "Estas credenciales no coinciden con nuestros registros o su usuario no está activo aún";

                // For example, a reply equal to the connection-error text closes the dialog and
                // echoes that same text as a toast.
                if (session[0].equalsIgnoreCase(errorConnFad)) {

                    if (progressDialog != null) {
                        Configuracion configuration = new Configuracion(context);
                        configuration.loadingEnd(progressDialog);
                    }

                    new Util().showLongMessageToSee(errorConnFad, context);

                } else if (session[0].equalsIgnoreCase(errorAuth)) {

                    // Rejected credentials get the same handling as the connection error, with
                    // their own message.
                    if (progressDialog != null) {
                        Configuracion configuration = new Configuracion(context);
                        configuration.loadingEnd(progressDialog);
                    }

                    // Show error
                    new Util().showLongMessageToSee(errorAuth, context);

                } else { // OK
                    // Open the PDF
                    openPdfUrlFad(urlPdf);

                    // Log out the user
                    logoutUserService(user);
                }
            }

            @Override
            public void onFailure(Call<List<AutenticateUserService>> call, Throwable t) {
                // Only the dialog is closed and a toast shown. No PDF is opened.
                if (progressDialog != null) {
                    Configuracion configuration = new Configuracion(context);
                    configuration.loadingEnd(progressDialog);
                }

                new Util().showLongMessageToSee("Falló el servicio de autenticar el usuario", context);
            }
        });

        return session[0];
    }

    /**
     * Logout a user
     */
    public String logoutUserService(final String user) {
        // Filled with the service's logout text inside the callback.
        final String[] resultService = {""};

        // Get the Retrofit client.
        OkHttpClient okHttpClient = configureTimeResponse(60);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(servicePrevUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Interface to connect to the services.
        DocumentServiceInterface documentServiceInterface = retrofit.create(DocumentServiceInterface.class);

        // Called from the authentication success path right after the PDF intent has been started.
        Call<List<LogoutService>> logoutUser = documentServiceInterface.logoutUser(user);

        // Service call
        logoutUser.enqueue(new Callback<List<LogoutService>>() {
            @Override
            public void onResponse(Call<List<LogoutService>> call, Response<List<LogoutService>> response) {

                List<LogoutService> result = response.body();
                if (result == null || result.isEmpty()) {
                    // An error status or no result: the service failed.
                    onFailure(call, new Throwable(response.message()));
                    return;
                }

                // The logout text is only kept in the array and returned from this method.
                resultService[0] = result.get(0).getResultadoLogoutUsuario();

            }

            @Override
            public void onFailure(Call<List<LogoutService>> call, Throwable t) {
                // A failed logout shows the same text as the authentication failures.
                new Util().showLongMessageToSee("Falló el servicio de autenticar el usuario", context);
            }
        });

        return resultService[0];
    }

    /**
     * EJECUCIÓN DEL LISTADO DE DOCUMENTOS DEL SERVICIO
     */
    public List<DocumentService> updateDocumentsService() {

        // Filled later inside the callback from the reply body, then passed to saveDataDocuments.
        final List<DocumentService> documentServices = new ArrayList<>();

        // Get the Retrofit client.
        OkHttpClient okHttpClient = configureTimeResponse(60);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(servicePrevUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Interface to connect to the services.
        DocumentServiceInterface documentServiceInterface =
                retrofit.create(DocumentServiceInterface.class);

        // Requests all documents newer than the stored last-document date.
        Call<List<DocumentService>> documentServicesCall =
                documentServiceInterface.getDocumentsService(servicePostUrl());

        // Service call.
        documentServicesCall.enqueue(new Callback<List<DocumentService>>() {

            @Override
            public void onResponse(Call<List<DocumentService>> call,
                                   Response<List<DocumentService>> response) {

                // An empty list is accepted and leads to the no-new-documents branch, where the
                // saved count is 0.
                if (response.body() == null) {
                    // An error status: the service failed. An empty list is a valid answer here.
                    onFailure(call, new Throwable(response.message()));
                    return;
                }

                for (DocumentService documentService : response.body()) {
                    documentServices.add(documentService);
                }

                // Saving also advances the stored date and may start MainActivity; see
                // saveDataDocuments.
                int savedDocumentsCount = saveDataDocuments(documentServices);

                // For example, 5 saved documents give a toast naming 5, and the current screen is
                // closed. With 0 saved, the screen stays open and only the dialog is ended.
                if (savedDocumentsCount > 0) {
                    new Util().showLongMessageToSee("La aplicación se actualizó con " + savedDocumentsCount + " documentos del sitio de Finanzas al Día", context);

                    // Close the view
                    ((Activity) context).finish();

                } else {
                    new Util().showLongMessageToSee("No hay documentos del sitio de Finanzas al Día nuevos", context);

                    // Finish the loading of updating.
                    Configuracion configuracion = new Configuracion(context);
                    configuracion.loadingEnd(progressDialog);
                }
            }

            @Override
            public void onFailure(Call<List<DocumentService>> call, Throwable t) {

                // A failure keeps the screen open and leaves the stored date untouched, so the
                // next sync asks for the same range again.
                if (progressDialog != null) {
                    Configuracion configuration = new Configuracion(context);
                    configuration.loadingEnd(progressDialog);
                }

                new Util().showLongMessageToSee("Falló el servicio del listado de documentos", context);
            }
        });

        return documentServices;
    }

    /**
     * EJECUCIÓN DEL LISTADO DE RSS DOCUMENTOS DEL SERVICIO
     */
    public List<DocumentRssService> updateDocumentsRssService() {

        // Same flow as updateDocumentsService, but for RSS items and keyed by the RSS date.
        final List<DocumentRssService> documentRssServices = new ArrayList<>();

        // Get the Retrofit client.
        OkHttpClient okHttpClient = configureTimeResponse(60);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(servicePrevUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Interface to connect to the services.
        DocumentServiceInterface documentServiceInterface =
                retrofit.create(DocumentServiceInterface.class);

        // Uses the quoted RSS date as the request parameter.
        Call<List<DocumentRssService>> documentRssServicesCall =
                documentServiceInterface.getDocumentsRssService(serviceRssCountPostUrl());

        // Service call.
        documentRssServicesCall.enqueue(new Callback<List<DocumentRssService>>() {

            @Override
            public void onResponse(Call<List<DocumentRssService>> call,
                                   Response<List<DocumentRssService>> response) {

                // A null body means an error status. An empty list is valid and means nothing new.
                if (response.body() == null) {
                    // An error status: the service failed. An empty list is a valid answer here.
                    onFailure(call, new Throwable(response.message()));
                    return;
                }

                for (DocumentRssService documentRssService : response.body()) {
                    documentRssServices.add(documentRssService);
                }

                // saveDataDocumentsRss replaces the whole local RSS table with this reply whenever
                // the reply is non-empty.
                int savedDocumentsCount = saveDataDocumentsRss(documentRssServices);

                // With a positive count, the saving step has already started MainActivity on the
                // RSS view. This branch then shows a toast and finishes the current screen.
                if (savedDocumentsCount > 0) {
                    new Util().showLongMessageToSee("La aplicación se actualizó con " + savedDocumentsCount + " documentos del sitio de la gaceta", context);

                    // Close the view
                    ((Activity) context).finish();
                } else {
                    new Util().showLongMessageToSee("No hay documentos del sitio de la gaceta nuevos", context);

                    // Finish the loading of updating.
                    Configuracion configuracion = new Configuracion(context);
                    configuracion.loadingEnd(progressDialog);
                }
            }

            @Override
            public void onFailure(Call<List<DocumentRssService>> call, Throwable t) {
                // The local RSS documents and the RSS date stay as they were.
                if (progressDialog != null) {
                    Configuracion configuration = new Configuracion(context);
                    configuration.loadingEnd(progressDialog);
                }

                new Util().showLongMessageToSee("Falló el servicio del listado de documentos", context);
            }
        });

        return documentRssServices;
    }

    /**
     * EJECUCIÓN DEL LISTADO DE DOCUMENTOS BORRADOS EN EL SERVICIO
     */
    public List<DocumentDeletedService> updateDocumentsDeletedService() {

        // Collects the records the service reports as deleted since the stored last-document date.
        final List<DocumentDeletedService> documentServices = new ArrayList<>();

        // Get the Retrofit client.
        OkHttpClient okHttpClient = configureTimeResponse(60);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(servicePrevUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Interface to connect to the services.
        DocumentServiceInterface documentServiceInterface =
                retrofit.create(DocumentServiceInterface.class);

        // Sends the same quoted date as the documents list, not a separate deletion date.
        Call<List<DocumentDeletedService>> documentServicesCall =
                documentServiceInterface.getDocumentsDeletedService(servicePostUrl());

        // Service call.
        documentServicesCall.enqueue(new Callback<List<DocumentDeletedService>>() {

            @Override
            public void onResponse(Call<List<DocumentDeletedService>> call,
                                   Response<List<DocumentDeletedService>> response) {

                if (response.body() == null) {
                    // An error status: the service failed. An empty list is a valid answer here.
                    onFailure(call, new Throwable(response.message()));
                    return;
                }

                for (DocumentDeletedService documentService : response.body()) {
                    documentServices.add(documentService);
                }

                // Save the documents removed
                int savedDocumentsCount = saveDataDocumentsDeleted(documentServices);

                // Only when at least one record was handled: show a toast, finish this screen and
                // start a new MainActivity. Zero records change nothing on screen.
                if (savedDocumentsCount > 0) {
                    new Util().showLongMessageToSee("Se eliminaron " + savedDocumentsCount + " documentos del sitio de Finanzas al Día", context);
                    ((Activity) context).finish();
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);

                }
            }

            @Override
            public void onFailure(Call<List<DocumentDeletedService>> call, Throwable t) {
                // Only a toast is shown; this call never touches progressDialog.
                new Util().showLongMessageToSee("Falló el servicio del listado de documentos borrados", context);
            }
        });

        return documentServices;
    }


    /**
     * ABRIR UN PDF PROPORCIONADO POR LA URL QUE DEVUELVE EL DOCUMENTO
     */
    private void openPdfUrlFad(String pdfUrl) {
        // Stays empty when no user is registered, so the link then carries an empty usuario
        // parameter.
        String user = "";

        // Get the user session
        Configuracion configuration = new Configuracion(context);
        configuration = configuration.getConfiguration();
        // The dialog is closed here, before the app hands the link to a viewer.
        if (progressDialog != null) {
            configuration.loadingEnd(progressDialog);
        }

        if (configuration.validateUserRegistred()) {
            user = configuration.getUsuario();
        }

        // Both values are percent-encoded with Uri.encode, so spaces, ampersands or slashes cannot
        // break the query. For example, a PDF URL containing & is sent with %26 in its place.
        String urlService = servicePrevUrl() + "mostrar-pdf?usuario=" + Uri.encode(user) + "&pdf=" + Uri.encode(pdfUrl);

        // ACTION_VIEW on an http URL hands the link to an app that handles web links. If none is
        // installed, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlService));
        context.startActivity(intent);
    }


    /*
     * =========================================================================================
     *  OPERACIONES PRIVADAS Y QUE SE LLAMAN DESDE ESTE MISMO ARCHIVO
     * =========================================================================================
     * */

    /**
     * CONFIGURACION DE TIEMPOS DE RESPONSE
     */
    private OkHttpClient configureTimeResponse(int secondsTime) {
        // One value sets both the read and connect timeouts; the write timeout keeps OkHttp's
        // default. Each caller in this class passes 60.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(secondsTime, TimeUnit.SECONDS)
                .connectTimeout(secondsTime, TimeUnit.SECONDS)
                .build();

        return okHttpClient;
    }

    /**
     * ===========================================================================================
     * OPERACIONES DE MANIPULACION DE LOS DOCUMENTOS LOCALES
     * ===========================================================================================
     */
    private int saveDataDocuments(List<DocumentService> documentServices) {
        // Grows by one for each list item, so a non-empty list returns its own size.
        int savedCount = 0;

        // An empty list returns 0 without reading the configuration or opening any screen.
        if (documentServices.size() > 0) {
            Configuracion configuration = new Configuracion(context).getConfiguration();
            // A placeholder that is replaced before its value matters: either by the parsed stored
            // date below or, when the stored string is empty, by the first document's date through
            // the isEmpty test in the loop.
            Date documentsBiggerDate = new Date();
            String documentsBiggerDateString = configuration.getFechaUltimoDocumentoConfiguracion();
            // Keeps the date from before this sync. It is passed to updateConfigDate and used as
            // minDate when showing the new documents.
            String lastDownloadedDate = documentsBiggerDateString;

            // An empty stored date means nothing has been synced yet, so parsing is skipped.
            if (!documentsBiggerDateString.isEmpty()) {
                documentsBiggerDate = new Util().formatDate(documentsBiggerDateString);
            }

            for (DocumentService documentService : documentServices) {
                Documento document = new Documento(context);

                // The first tag becomes the document's category; see createCategorieTags for the
                // fallback.
                int categorieId = createCategorieTags(documentService.getDocumentServiceTags());

                // insert the documents
                int documentID =
                        document.insertDocument(documentService.getDocumentServiceName(),
                                documentService.getDocumentServiceDescription(),
                                categorieId,
                                documentService.getDocumentServicePublishDate(),
                                documentService.getDocumentServiceNameDownloadDate(),
                                documentService.getDocumentServiceTags(),
                                documentService.getDocumentServiceUrl());

                // Insert the document_tag
                if (documentService.getDocumentServiceTags() == null) {
                    // Null tags become empty only after the insert, so insertDocument may still
                    // receive null. createMetaDocuments needs a non-null string because it calls
                    // isEmpty on it.
                    documentService.setDocumentServiceTags("");
                }

                createMetaDocuments(documentService.getDocumentServiceTags(), documentID);

                // Date buffer
                Date dateTemp = new Util().formatDate(documentService.getDocumentServiceNameDownloadDate());

                // Keeps the latest download date seen. Trace: with an empty stored date and items
                // dated d1, d3, d2 where d1 < d2 < d3, d1 is taken because the string is empty, d3
                // replaces it as later, and d2 is skipped. d3 is saved.
                if (documentsBiggerDateString.isEmpty() || dateTemp.compareTo(documentsBiggerDate) > 0) {
                    documentsBiggerDate = new Util().formatDate(documentService.getDocumentServiceNameDownloadDate());

                    documentsBiggerDateString = documentService.getDocumentServiceNameDownloadDate();
                }

                savedCount += 1;
            }

            if (savedCount > 0) {
                // Stores the new latest date together with the previous one, so the next request
                // asks only for documents after the newest one saved here.
                configuration.updateConfigDate(documentsBiggerDateString, lastDownloadedDate);

                // Show the updated documents
                showUpdatedDocuments(lastDownloadedDate);
            }
        }

        return savedCount;
    }

    /**
     * Guarda los documentos del servicio rss
     */
    private int saveDataDocumentsRss(List<DocumentRssService> documentRssServices) {
        int savedCount = 0;

        // An empty reply returns 0 and leaves the local RSS table as it is.
        if (documentRssServices.size() > 0) {
            Configuracion configuration = new Configuracion(context).getConfiguration();
            Date documentsBiggerDate = new Date();
            String documentsBiggerDateString = configuration.getFechaUltimoDocumentoRssConfiguracion();

            // Same handling as the documents date: an empty stored RSS date skips parsing.
            if (!documentsBiggerDateString.isEmpty()) {
                documentsBiggerDate = new Util().formatDate(documentsBiggerDateString);
            }

            if (documentRssServices.size() > 0) {

                DocumentoRss documentRss = new DocumentoRss(context);
                // The RSS table is cleared before inserting, so the local RSS documents are
                // exactly this reply and never an accumulation of earlier ones.
                documentRss.clearDocumentRss();

                for (DocumentRssService documentRssService : documentRssServices) {
                    // insert the documents
                    documentRss.insertDocumentRss(documentRssService.getDocumentRssServiceName(),
                            documentRssService.getDocumentRssServiceDescription(),
                            documentRssService.getDocumentRssServicePublishDate(),
                            documentRssService.getDocumentRssServiceNameDownloadDate(),
                            documentRssService.getDocumentRssServiceUrl());

                    // Date buffer
                    Date dateTemp = new Util().formatDate(documentRssService.getDocumentRssServiceNameDownloadDate());

                    // Same latest-date tracking as saveDataDocuments, using the RSS download
                    // dates.
                    if (documentsBiggerDateString.isEmpty() || dateTemp.compareTo(documentsBiggerDate) > 0) {
                        documentsBiggerDate = new Util().formatDate(documentRssService.getDocumentRssServiceNameDownloadDate());

                        documentsBiggerDateString = documentRssService.getDocumentRssServiceNameDownloadDate();
                    }

                    savedCount += 1;
                }
            }

            // Only the new date is stored for RSS; no previous date is kept. The RSS view is then
            // opened whatever the value of showDocumentsList.
            if (savedCount > 0) {
                // In this statement are update the document rss date
                configuration.updateConfigDateRss(documentsBiggerDateString);

                // Show the updated documents rss
                showUpdatedDocumentsRss();
            }
        }

        return savedCount;
    }

    /**
     * Method that insert documents deleted
     */
    private int saveDataDocumentsDeleted(List<DocumentDeletedService> documentServices) {
        // Each record counts, whether or not a matching local document exists.
        int savedCount = 0;

        if (documentServices.size() > 0) {
            // Each deletion is first logged in the deleted-documents table. The matching local
            // document is then looked up by name and publish date.
            for (DocumentDeletedService documentService : documentServices) {
                DocumentoDeleted document = new DocumentoDeleted(context);

                // insert the documents deleted
                document.insertDocument(documentService.getDocumentServiceName(),
                        documentService.getDocumentServiceDescription(),
                        documentService.getDocumentServicePublishDate(),
                        documentService.getDocumentServiceNameDownloadDate(),
                        documentService.getDocumentServiceDeletedDate(),
                        documentService.getDocumentServiceUrl());

                // Buscar el documento y eliminar las tablas derivadas
                int idDocument = new Documento(context)
                        .getIdDocumentForNameDate(documentService.getDocumentServiceName(),
                                documentService.getDocumentServicePublishDate());

                // A positive id means a match. Category links and tags for that id are removed
                // before the document row itself.
                if (idDocument > 0) {
                    new Categoria(context).deleteCategorieDocuments(idDocument);
                    new EtiquetaDocumento(context).deleteMetaDocuments(idDocument);
                    new Documento(context).deleteDocument(idDocument);
                }

                savedCount += 1;
            }
        }

        return savedCount;
    }

    /**
     * Insert the first tag as categorie ("Otras" when there are no tags) and return its id
     */
    public int createCategorieTags(String tags) {
        Categoria categorie = new Categoria(context);
        int result;

        // Insert the categorie
        if (tags != null && !tags.isEmpty()) {
            // Only the first comma-separated value is used, and it is not trimmed: 'a, b' gives
            // category 'a'. A string of only commas such as ',,' splits to an empty array, because
            // split drops trailing empty strings, so it falls back to Otras.
            String[] tagsArr = tags.split(",");

            // get the first categorie
            if (tagsArr.length > 0) {
                // insert the new categorie
                result = categorie.insertCategorie(tagsArr[0]);
            } else {
                result = categorie.insertCategorie("Otras");
            }
        } else {

            // Null or empty tags also fall back to Otras. The method returns whatever id
            // insertCategorie gives.
            result = categorie.insertCategorie("Otras");
        }

        return result;
    }

    /**
     * Create a document tag for each of the comma separated tags
     */
    public void createMetaDocuments(String tags, int documentID) {
        // tags must not be null, since isEmpty is called on it. saveDataDocuments replaces null
        // with an empty string before calling this method.
        EtiquetaDocumento tagsModel = new EtiquetaDocumento(context);

        // Insert the tags
        if (!tags.isEmpty()) {
            // Values are not trimmed, and empty values in the middle stay: 'a,,b' inserts 'a', ''
            // and 'b', and 'a, b' inserts ' b' with its leading space. Trailing empty values are
            // dropped by split.
            String[] tagsArr = tags.split(",");

            for (String tag : tagsArr) {
                tagsModel.insertDocumentTag(tag, documentID);
            }
        }
    }

    /**
     * =========================================================================================
     * OPERACIONES RELACIONADAS AL SISTEMA DEL TELEFONO -- MOVIL - INTERNET
     * =========================================================================================
     **/

    /*
     * ================================================= CONECTIVIDAD =======================
     * */

    /**
     * return true if the device is online otherwise return false
     */
    public boolean isOnlineNet() {

        // getActiveNetworkInfo returns null when no network is active, and the null check below
        // turns that into false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // isConnected is checked as well, because a network can be reported while it is still
        // connecting.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /*
     * =========================================== MISCELANEOS ===============================
     * */

    /**
     * Welcome the user if this is register
     */
    private void welcomeUser() {
        // Re-reads the configuration so the greeting includes the name just saved by registerUser.
        Configuracion configuration = new Configuracion(context);
        configuration = configuration.getConfiguration();

        // The welcome string, then a space, then the registered user name.
        String welcomeText = context.getString(R.string.welcome) + " " + configuration.getUsuario();

        if (progressDialog != null) {
            configuration.loadingEnd(progressDialog);
        }

        // After the toast the screen is finished, so the context must be an Activity here.
        new Util().showLongMessageToSee(welcomeText, context);

        // Close the view
        ((Activity) context).finish();
    }

    /*
     * =========================================================================================
     * OPERACIONES QUE SE EJECUTA PARA NOTIFICACIONES
     * =========================================================================================
     * */

    // Notify that new documents have been published
    private void notifyDocumentsNew(Context context, int documentsNewCount) {
        // The same text goes to channel creation and to the notification, with an empty third
        // argument. A count of 4 yields a message saying 4 documents have come out.
        Notify notify = new Notify(context);
        notify.createNotificationChannel(android.R.drawable.alert_dark_frame, "Han salido " + documentsNewCount + " documentos. Presione para actualizar", "");
        notify.showNotify(android.R.drawable.alert_dark_frame, "Han salido " + documentsNewCount + " documentos. Presione para actualizar", "");
    }

    // Notify that have publicated n new documents in shape rss
    private void notifyDocumentsRssNew(Context context, int documentsRssNewCount) {
        // Same as notifyDocumentsNew, but through NotifyRss and with text about the gazette site.
        NotifyRss notify = new NotifyRss(context);
        notify.createNotificationChannel(android.R.drawable.alert_dark_frame, "Se han publicado " + documentsRssNewCount + " documentos en el sitio de la gaceta. Presione para verlos", "");
        notify.showNotify(android.R.drawable.alert_dark_frame, "Se han publicado " + documentsRssNewCount + " documentos en el sitio de la gaceta. Presione para verlos", "");
    }

    /*
     * =========================================================================================
     * MOSTRAR LOS DOCUMENTOS ACTUALIZADOS
     * =========================================================================================
     * */

    private void showUpdatedDocuments(String minDate) {

        // Ends the dialog here because the caller's success branch finishes the screen right after
        // saving.
        if (progressDialog != null) {
            Configuracion configuration = new Configuracion(context);
            configuration.loadingEnd(progressDialog);
        }

        // Passes the pre-sync date as minDate together with the type update_show.
        if (showDocumentsList) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("type", "update_show");
            intent.putExtra("minDate", minDate);
            context.startActivity(intent);
        }
    }

    /**
     * Mostrar los nuevos documentos rss
     */
    private void showUpdatedDocumentsRss() {
        if (progressDialog != null) {
            Configuracion configuration = new Configuracion(context);
            configuration.loadingEnd(progressDialog);
        }

        // Started after each successful RSS save, with the type update_show_rss and no date.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("type", "update_show_rss");
        context.startActivity(intent);
    }

    /**
     * ===========================================================================================
     * OPERACIONES DE ACTUALIZACIÓN EN BASE DE DATOS LOCAL
     * ===========================================================================================
     */
    private void removeNewDocumentsDeleted(List<DocumentoDeleted> documentsList) {
        // For each listed record, looks up the local document by name and mobile date and deletes
        // it by that id.
        for (DocumentoDeleted documentoDeleted : documentsList) {
            int idDocument = new Documento().getIdDocumentForNameDate(documentoDeleted.getNombreDocumento(), documentoDeleted.getFechaDocumentoMovil());
            new Documento().deleteDocument(idDocument);
        }
    }
}

/*
 * Declares the Retrofit endpoints that the holder classes in this package are read from. Each
 * method builds a GET request to a relative route constant resolved against the base URL of the
 * Retrofit instance that implements it. Its arguments go out as query parameters. Nothing is sent
 * until the caller executes or enqueues the returned Call.
 */
package internet;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DocumentServiceInterface {

    String API_ROUTE_DOCUMENTS_LIST = "documentos-mas-recientes";
    String API_ROUTE_DOCUMENTS_DELETED = "documentos-eliminados";
    String API_ROUTE_DOCUMENTS_RSS_LIST = "documentos-rss-mas-recientes";
    String API_ROUTE_DOCUMENTS_LIST_COUNT = "cantidad-documentos-mas-recientes";
    String API_ROUTE_DOCUMENTS_RSS_LIST_COUNT = "cantidad-documentos-rss-mas-recientes";
    String API_ROUTE_AUTENTICATE_USER = "autenticar-usuario";
    String API_ROUTE_VALIDATE_USER = "validar-usuario";
    String API_ROUTE_LOGOUT_USER = "salir-usuario";

    /**
     * The user name and password travel as the query parameters usuario and contrasenna of the GET
     * URL.
     */
    @GET(API_ROUTE_AUTENTICATE_USER)
    Call<List<AutenticateUserService>> autenticateUser(@Query("usuario") String user,
                                                       @Query("contrasenna") String password);

    @GET(API_ROUTE_VALIDATE_USER)
    Call<List<ValidateUserService>> validateUser(@Query("usuario") String user,
                                                 @Query("contrasenna") String password);

    @GET(API_ROUTE_LOGOUT_USER)
    Call<List<LogoutService>> logoutUser(@Query("usuario") String user);

    /**
     * fecha carries the given string unchanged; no date formatting happens here, so the caller
     * must supply the expected form.
     */
    @GET(API_ROUTE_DOCUMENTS_DELETED)
    Call<List<DocumentDeletedService>> getDocumentsDeletedService(@Query("fecha") String fecha_registro);

    @GET(API_ROUTE_DOCUMENTS_RSS_LIST)
    Call<List<DocumentRssService>> getDocumentsRssService(@Query("fecha") String fecha_registro);

    /**
     * The count endpoints take the same fecha value as their list counterparts and return a list
     * of count holders.
     */
    @GET(API_ROUTE_DOCUMENTS_RSS_LIST_COUNT)
    Call<List<RecentDocumentsRssCountService>> getDocumentsRssServiceCount(@Query("fecha") String fecha_registro);

    @GET(API_ROUTE_DOCUMENTS_LIST)
    Call<List<DocumentService>> getDocumentsService(@Query("fecha") String fecha_registro);


    @GET(API_ROUTE_DOCUMENTS_LIST_COUNT)
    Call<List<RecentDocumentsCountService>> getDocumentsServiceCount(@Query("fecha") String fecha_registro);
}

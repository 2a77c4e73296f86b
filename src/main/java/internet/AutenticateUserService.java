/*
 * Carries the authentication result string from one list element of the response to
 * DocumentServiceInterface.autenticateUser.
 */
package internet;

public class AutenticateUserService {

    private String resultadoAutenticacionUsuario;

    public String getResultadoAutenticacionUsuario() {
        return resultadoAutenticacionUsuario;
    }

    public void setResultadoAutenticacionUsuario(String resultadoAutenticacionUsuario) {
        this.resultadoAutenticacionUsuario = resultadoAutenticacionUsuario;
    }

}

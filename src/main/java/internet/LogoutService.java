/*
 * Carries the logout result string from one list element of the response to logoutUser.
 */
package internet;

public class LogoutService {

    private String resultadoLogoutUsuario;

    public String getResultadoLogoutUsuario() {
        return resultadoLogoutUsuario;
    }

    public void setResultadoLogoutUsuario(String resultadoLogoutUsuario) {
        this.resultadoLogoutUsuario = resultadoLogoutUsuario;
    }

}

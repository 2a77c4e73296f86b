/*
 * Carries the validation result string from one list element of the response to validateUser.
 */
package internet;

public class ValidateUserService {

    private String resultadoValidacionUsuario;

    public String getResultadoValidacionUsuario() {
        return resultadoValidacionUsuario;
    }

    public void setResultadoValidacionUsuario(String resultadoValidacionUsuario) {
        this.resultadoValidacionUsuario = resultadoValidacionUsuario;
    }
}

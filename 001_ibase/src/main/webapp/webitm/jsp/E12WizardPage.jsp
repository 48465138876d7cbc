<%-- The wizard OBJ_NAME from its start, where ITMWizardHandlerServlet sends the browser on previous
from form 2 and on reset, once it has dropped the wizard from the session: the servlet's answer for
form 1 of a new wizard, its form page. --%><jsp:forward page="/ITMWizardHandlerServlet"><jsp:param name="FORM_NO" value="1" /></jsp:forward>

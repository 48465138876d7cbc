<?xml version="1.0" encoding="UTF-8"?>
<!-- Page 2 of wizard h7_wiz: the form's fields as inputs named Detail2.<row>.<column>, as ITMWizardHandlerServlet reads them, then any errors. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/">
		<html><body>
			<form name="h7_wiz2" action="/ibase/ITMWizardHandlerServlet" method="post">
				<input type="hidden" name="OBJ_NAME" value="h7_wiz"/>
				<input type="hidden" name="FORM_NO" value="2"/>
				<xsl:for-each select="//Detail2">
					<xsl:variable name="row" select="position()"/>
					<xsl:for-each select="*[name() != 'attribute']">
						<label><xsl:value-of select="name()"/></label>
						<input type="text" name="Detail2.{$row}.{name()}" value="{.}"/>
					</xsl:for-each>
				</xsl:for-each>
			</form>
			<xsl:for-each select="//error">
				<div class="error"><xsl:value-of select="message"/> <xsl:value-of select="description"/></div>
			</xsl:for-each>
		</body></html>
	</xsl:template>
</xsl:stylesheet>

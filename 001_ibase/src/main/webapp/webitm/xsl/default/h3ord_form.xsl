<?xml version="1.0" encoding="UTF-8"?>
<!-- Edit form of an h3ord transaction (ITMXformEditServlet XML_DATA_DETAIL, template_file h3ord_form). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/">
		<form method="post">
			<xsl:attribute name="action"><xsl:value-of select="//Detail1/action_url"/>/ibase/ITMXformSaveServlet</xsl:attribute>
			<xsl:for-each select="//Detail1">
				<input name="tran_id" value="{tran_id}"/>
				<input name="descr" value="{descr}"/>
				<input name="dept_code" value="{dept_code}"/>
				<input type="hidden" name="edit_type" value="{edit_type}"/>
			</xsl:for-each>
		</form>
	</xsl:template>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<!-- The attachments of a transaction as an HTML page (DocumentViewerServlet, ACTION=DOCUMENT_GET_DATA&CLIENT=WEB). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/Root">
		<html>
			<head><title>Attachments</title></head>
			<body>
				<h3>Attachments of <xsl:value-of select="ref_ser"/> / <xsl:value-of select="ref_id"/> (<xsl:value-of select="doc_count"/>)</h3>
				<table border="1">
					<tr><th>Document</th><th>Type</th><th>Description</th><th>Added by</th><th>Added on</th></tr>
					<xsl:for-each select="document">
						<tr>
							<td><a href="/ibase/DocumentViewerServlet?ACTION=GET_DOCUMENT&amp;DOC_ID={doc_id}"><xsl:value-of select="doc_name"/></a></td>
							<td><xsl:value-of select="doc_type"/></td>
							<td><xsl:value-of select="ref_descr"/></td>
							<td><xsl:value-of select="add_user"/></td>
							<td><xsl:value-of select="add_date"/></td>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
